/*
 * Holds two ints, exp and usedExp, as public fields that also have plain getters and setters.
 */
package com.dk.qiao1.model;

public class UsedExp {
    public int exp;
    public int usedExp;

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getUsedExp() {
        return usedExp;
    }

    public void setUsedExp(int usedExp) {
        this.usedExp = usedExp;
    }
}
