/*
 * Plain data holder for one user's account, device, VIP, sync and tomato-count state, filled and
 * read through simple getters and setters. No setter checks or converts its value, and no field is
 * derived from another, so callers keep related fields consistent themselves. The device id,
 * device type and WeChat id fields have setters but no getters here.
 */
package com.dk.qiao1.model;

/**
 * 用户
 */
public class User {
    private int userId;
    private String deviceId;
    private String deviceType;
    /*注册时间*/
    private long createTime;
    private String weChatId;
    private String userName;
    private String head;
    /**
     * Kept apart from vipDeadTime; nothing in this class turns the flag off when that time passes,
     * so callers decide which of the two to trust.
     */
    private boolean vip;
    /**
     * A long in whatever time unit the caller stores; it is not compared with the current time
     * here.
     */
    private long vipDeadTime;
    /*上次同步时间，0 为从未同步*/
    private long lastSync;
    private String token;
    private String phoneNumber;
    /*番茄总数*/
    private int exp;
    /**
     * Stored as given next to todayTotalAddTime; this class never resets it when a new day starts,
     * so any daily rollover is the caller's job.
     */
    private int todayTotalAdd;
    private long todayTotalAddTime;
    private int level;
    /**
     * Set separately from level; changing one does not update the other.
     */
    private String levelName;
    /**
     * Held apart from userId, userName and phoneNumber, with no link between them checked here.
     */
    private String userAccount;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVipDeadTime() {
        return vipDeadTime;
    }

    public void setVipDeadTime(long vipDeadTime) {
        this.vipDeadTime = vipDeadTime;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getTodayTotalAdd() {
        return todayTotalAdd;
    }

    public void setTodayTotalAdd(int todayTotalAdd) {
        this.todayTotalAdd = todayTotalAdd;
    }

    public long getTodayTotalAddTime() {
        return todayTotalAddTime;
    }

    public void setTodayTotalAddTime(long todayTotalAddTime) {
        this.todayTotalAddTime = todayTotalAddTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
