/*
 * Holds the fields of a WeChat prepay order that the client needs in order to start a payment. It
 * only stores and returns values; timestamp can be set but has no getter here.
 */
package com.dk.qiao1.model;

/**
 * 微信预支付单
 */
public class WeChatPrePay {
    private String appId;
    private String mch_id;
    private String prepayid;
    /**
     * Named packageValue because "package" is a reserved word in Java and cannot be a field name.
     */
    private String packageValue;
    private String nonce_str;
    /**
     * Stored as received; this class neither computes nor checks the signature.
     */
    private String sign;
    private long timestamp;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
