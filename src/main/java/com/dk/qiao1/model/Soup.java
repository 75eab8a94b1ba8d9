/*
 * Holds one article of the discover page. Only the id, image, url, title and subtitle can be read
 * back. The user, head, creation time, type, pv, sort id and show fields only have setters.
 */
package com.dk.qiao1.model;

/**
 * 发现页的文章
 */
public class Soup {
    private int soupId;
    private int userId;
    private String userName;
    private String head;
    private long createTime;
    private int type;
    private String image;
    /**
     * Returned exactly as stored; no null or empty check is made here.
     */
    private String url;
    private String title;
    private String subTitle;
    private int pv;
    private int sortId;
    private boolean isShow;

    public int getSoupId() {
        return soupId;
    }

    public void setSoupId(int soupId) {
        this.soupId = soupId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    /**
     * Writes isShow. The property name that follows from this setter is show, not isShow.
     */
    public void setShow(boolean show) {
        isShow = show;
    }
}
