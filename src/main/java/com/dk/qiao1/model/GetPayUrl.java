/*
 * Holds the address and the parameter string of a web payment. Both stay null until set.
 */
package com.dk.qiao1.model;

/**
 * 网页支付的地址和参数
 */
public class GetPayUrl {
    private String url;
    private String param;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
