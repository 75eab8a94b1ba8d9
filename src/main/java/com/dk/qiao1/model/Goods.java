/*
 * Holds one goods entry: id, name, two prices, a type code, stock and sold counts, a listed flag,
 * a sort position, two picture strings and two description texts, each behind a plain getter and
 * setter with no checks.
 */
package com.dk.qiao1.model;

public class Goods {
    private int goodsId;
    private String goodsName;
    /**
     * Both prices are ints that start at 0 until set; rmbPrice and expPrice are separate values,
     * and nothing here derives one from the other.
     */
    private int rmbPrice = 0;
    private int expPrice = 0;
    private int goodsType;
    /**
     * Stock and sold counts start at 0; setInventory and setBeenSale store any int as given, and
     * nothing here ties the two counts together.
     */
    private int inventory = 0;
    private int beenSale = 0;
    private boolean isPutaway = false;
    private int sortId;
    private String smallPic;
    private String detailPic;
    private String goodsDescription;
    private String exchangeDescription;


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

    public int getRmbPrice() {
        return rmbPrice;
    }

    public void setRmbPrice(int rmbPrice) {
        this.rmbPrice = rmbPrice;
    }

    public int getExpPrice() {
        return expPrice;
    }

    public void setExpPrice(int expPrice) {
        this.expPrice = expPrice;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getBeenSale() {
        return beenSale;
    }

    public void setBeenSale(int beenSale) {
        this.beenSale = beenSale;
    }

    /**
     * The accessors follow boolean bean naming, so tools that go through isPutaway and setPutaway
     * see a property called putaway, while tools that read fields see isPutaway.
     */
    public boolean isPutaway() {
        return isPutaway;
    }

    public void setPutaway(boolean putaway) {
        isPutaway = putaway;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getDetailPic() {
        return detailPic;
    }

    public void setDetailPic(String detailPic) {
        this.detailPic = detailPic;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public String getExchangeDescription() {
        return exchangeDescription;
    }

    public void setExchangeDescription(String exchangeDescription) {
        this.exchangeDescription = exchangeDescription;
    }
}
