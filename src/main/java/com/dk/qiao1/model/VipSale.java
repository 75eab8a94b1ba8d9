/*
 * Mutable holder for a VIP sale: an activation flag, the sale text, start and end times, and three
 * display strings. Each field has a plain getter and setter with no checks, so nothing here keeps
 * endTime after startTime or rejects null text.
 */
package com.dk.qiao1.model;

public class VipSale {

    /**
     * Package-private like the other fields, so classes in this package can read and write it
     * without the accessors. It defaults to false until setActivate is called.
     */
    boolean isActivate;
    String saleText;
    //打折文字
    long startTime;//开始时间
    long endTime;//结束时间
    String leftSubText;//左边标题
    String rightSubText;//右边标题
    String rightUnit;//右边单位

    /**
     * The getter uses the JavaBeans boolean style and pairs with setActivate, not setIsActivate.
     */
    public boolean isActivate() {
        return isActivate;
    }

    public void setActivate(boolean activate) {
        isActivate = activate;
    }

    public String getSaleText() {
        return saleText;
    }

    public void setSaleText(String saleText) {
        this.saleText = saleText;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLeftSubText() {
        return leftSubText;
    }

    public void setLeftSubText(String leftSubText) {
        this.leftSubText = leftSubText;
    }

    public String getRightSubText() {
        return rightSubText;
    }

    public void setRightSubText(String rightSubText) {
        this.rightSubText = rightSubText;
    }

    public String getRightUnit() {
        return rightUnit;
    }

    public void setRightUnit(String rightUnit) {
        this.rightUnit = rightUnit;
    }
}
