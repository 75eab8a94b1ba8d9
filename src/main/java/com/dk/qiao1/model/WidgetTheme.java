/*
 * Holds one widget theme: a background colour and image URL, two circle values, and colours for
 * numbers and habit names. All fields are private and have plain getters and setters with no
 * checks.
 */
package com.dk.qiao1.model;

public class WidgetTheme {
    /**
     * Int fields hold whatever value the caller sets and stay 0 until set.
     */
    private int backColor;
    private String backUrl;
    /**
     * noneCircle and okCircle are stored as plain ints like the colour fields, and no code here
     * interprets them.
     */
    private int noneCircle;
    private int okCircle;
    private int numberColor;
    private int habitNameColor;

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public int getNoneCircle() {
        return noneCircle;
    }

    public void setNoneCircle(int noneCircle) {
        this.noneCircle = noneCircle;
    }

    public int getOkCircle() {
        return okCircle;
    }

    public void setOkCircle(int okCircle) {
        this.okCircle = okCircle;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
    }

    public int getHabitNameColor() {
        return habitNameColor;
    }

    public void setHabitNameColor(int habitNameColor) {
        this.habitNameColor = habitNameColor;
    }
}
