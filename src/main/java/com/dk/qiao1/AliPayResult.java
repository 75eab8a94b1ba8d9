/*
 * Wraps the map that PayTask.payV2 returns by copying its resultStatus and result entries. A null
 * map leaves both fields null, and any key missing from the map also gives null.
 */
package com.dk.qiao1;

import java.util.Map;

/**
 * 支付宝 PayTask.payV2 的返回结果
 */
public class AliPayResult {
    /*9000 成功，6001 用户取消*/
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
