/*
 * Holds one entry of the new-feature vote: an id, two text fields and a like count, each with a
 * setter and a getter and no other logic.
 */
package com.dk.qiao1.model;

/**
 * 新功能投票
 */
public class NewFeature {
    private int id;
    private String featureText;
    private String featureText2;
    /**
     * Only setLikeNum changes it, and nothing here adds votes.
     */
    private int likeNum;

    public void setId(int id) {
        this.id = id;
    }

    public void setFeatureText(String featureText) {
        this.featureText = featureText;
    }

    public void setFeatureText2(String featureText2) {
        this.featureText2 = featureText2;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getId() {
        return id;
    }

    public String getFeatureText() {
        return featureText;
    }

    public String getFeatureText2() {
        return featureText2;
    }

    public int getLikeNum() {
        return likeNum;
    }
}
