/*
 * Holds one recommended habit. AddHabitActivity reads only the description, which becomes the
 * habit name, and the icon URL. The id and both type fields have setters but no getters.
 */
package com.dk.qiao1.model;

/**
 * 推荐习惯的图标
 */
public class HabitIcon {
    private int iconId;
    private int iconTypeId;
    private int iconType;
    /**
     * May be empty, in which case AddHabitActivity skips loading it and keeps the current image.
     */
    private String iconUrl;
    private String iconDescribe;

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setIconTypeId(int iconTypeId) {
        this.iconTypeId = iconTypeId;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconDescribe() {
        return iconDescribe;
    }

    public void setIconDescribe(String iconDescribe) {
        this.iconDescribe = iconDescribe;
    }
}
