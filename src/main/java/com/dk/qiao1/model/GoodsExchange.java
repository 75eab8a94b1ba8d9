/*
 * Holds one prize exchange record in plain fields filled through setters. The receiver's name,
 * phone, mail and address are kept next to the goods id, goods name and price. id has a setter but
 * no getter, so no code can read it back through this class. Nothing here validates or converts
 * any field.
 */
package com.dk.qiao1.model;

/**
 * 奖品兑换记录
 */
public class GoodsExchange {
    /**
     * Write-only here: setId stores it and nothing reads it.
     */
    private int id;
    private int userId;
    private int goodsId;
    private String goodsName;
    /*消耗的番茄*/
    private int exchangePrice;
    /**
     * Kept as a raw long number; this class applies no time unit or zone.
     */
    private long exchangeTime;
    /**
     * The person fields are free strings with no format checks, so empty or null contact details
     * pass through unchanged.
     */
    private String personName;
    private String personPhone;
    private String personMail;
    private String personAddress;
    /**
     * Free text returned exactly as set.
     */
    private String exchangeDescription;

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getExchangePrice() {
        return exchangePrice;
    }

    public void setExchangePrice(int exchangePrice) {
        this.exchangePrice = exchangePrice;
    }

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonPhone() {
        return personPhone;
    }

    public void setPersonPhone(String personPhone) {
        this.personPhone = personPhone;
    }

    public String getPersonMail() {
        return personMail;
    }

    public void setPersonMail(String personMail) {
        this.personMail = personMail;
    }

    public String getPersonAddress() {
        return personAddress;
    }

    public void setPersonAddress(String personAddress) {
        this.personAddress = personAddress;
    }

    public String getExchangeDescription() {
        return exchangeDescription;
    }

    public void setExchangeDescription(String exchangeDescription) {
        this.exchangeDescription = exchangeDescription;
    }
}
