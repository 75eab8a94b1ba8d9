/*
 * Mutable holder for one VIP purchase option: its price, a sale flag with the pre-sale price, a
 * month count and a unit string. The fields are public and also have plain accessors, and no code
 * here ties them to each other.
 */
package com.dk.qiao1.model;

public class VipSet {

    public float price;//购买后会员价格
    public boolean isSale;//是否特价
    /**
     * Nothing here checks this against isSale or price; it keeps whatever value was last set.
     */
    public float saleBeforePrice;//特价前价格
    public int monNum;//包月数
    public String unit;//单位


    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean sale) {
        isSale = sale;
    }

    public float getSaleBeforePrice() {
        return saleBeforePrice;
    }

    public void setSaleBeforePrice(float saleBeforePrice) {
        this.saleBeforePrice = saleBeforePrice;
    }

    public int getMonNum() {
        return monNum;
    }

    public void setMonNum(int monNum) {
        this.monNum = monNum;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
