/*
 * Holds two counters, okHabitNum and signTotal, as package-private fields with public getters and
 * setters; both are 0 until set.
 */
package com.dk.qiao1.model;

public class BasicChart {
    int okHabitNum;
    int signTotal;

    public int getOkHabitNum() {
        return okHabitNum;
    }

    public void setOkHabitNum(int okHabitNum) {
        this.okHabitNum = okHabitNum;
    }

    public int getSignTotal() {
        return signTotal;
    }

    public void setSignTotal(int signTotal) {
        this.signTotal = signTotal;
    }
}
