/*
 * Holds two settings: a video URL string, and a media switch that starts as true; both fields are
 * public and also have plain getters and setters.
 */
package com.dk.qiao1.model;

public class AppConfig {
    public String mp4Url;
    public boolean mediaOpen = true;

    public boolean isMediaOpen() {
        return mediaOpen;
    }

    public void setMediaOpen(boolean mediaOpen) {
        this.mediaOpen = mediaOpen;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }
}
