/*
 * Holds one sign diary entry filled through setters. diaryId, time, content, image, habit icon and
 * habit name can be read back. habitId, userId, delete and state have setters only, so they cannot
 * be read through this class.
 */
package com.dk.qiao1.model;

/**
 * 打卡日记
 */
public class SignDiary {
    /*0 表示今日还没有日记*/
    private int diaryId;
    private int habitId;
    /**
     * A plain long; no unit or zone is applied here.
     */
    private long time;
    private int userId;
    private String diaryContent;
    /*图片地址，可能为 null 或文本 "null"*/
    private String diaryImage;
    /**
     * Write-only: setDelete stores it and nothing exposes it.
     */
    private boolean delete;
    /*仅全部日记列表带有*/
    private String habitIcon;
    private String habitName;
    private int state;

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDiaryContent() {
        return diaryContent;
    }

    public void setDiaryContent(String diaryContent) {
        this.diaryContent = diaryContent;
    }

    /**
     * Returned as stored, so a caller has to test both null and the text "null" before loading it.
     */
    public String getDiaryImage() {
        return diaryImage;
    }

    public void setDiaryImage(String diaryImage) {
        this.diaryImage = diaryImage;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public String getHabitIcon() {
        return habitIcon;
    }

    public void setHabitIcon(String habitIcon) {
        this.habitIcon = habitIcon;
    }

    public String getHabitName() {
        return habitName;
    }

    public void setHabitName(String habitName) {
        this.habitName = habitName;
    }

    public void setState(int state) {
        this.state = state;
    }
}
