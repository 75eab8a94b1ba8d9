/*
 * Holds the data of a version update: a code, a name, a text and a download URL, each with a
 * getter and a setter and no checks.
 */
package com.dk.qiao1.model;

/**
 * 版本更新信息
 */
public class Update {
    /**
     * An int, unlike versionName, which is kept as a string; both are stored exactly as given.
     */
    private int versionCode;
    private String versionName;
    private String versionText;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionText() {
        return versionText;
    }

    public void setVersionText(String versionText) {
        this.versionText = versionText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
