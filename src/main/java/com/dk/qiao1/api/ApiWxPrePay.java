/*
 * Requests a WeChat Pay prepay order for a deposit recharge. It POSTs the stored userId and token
 * with the recharge type, habitId, local IP address, channel and recharge source to
 * habit/wxPrePay. It then builds a WeChatPrePay from the reply's data object, and the caller
 * receives that object through OnApiListener.Success.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.WeChatPrePay;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 点开充值押金
 */
public class ApiWxPrePay extends AbsApi {
    private int type;//充值类型
    private int rechargeFrom;//充值来源
    private int habitId;
    private Context context;

    /**
     * This constructor leaves rechargeFrom at 0, and getParams still sends it, as the value "0".
     */
    public ApiWxPrePay(Context context,int type,int habitId){
        this.context = context;
        this.type = type;
        this.habitId = habitId;
    }

    public ApiWxPrePay(Context context,int type,int habitId,int rechargeFrom){
        this.context = context;
        this.type = type;
        this.habitId = habitId;
        this.rechargeFrom = rechargeFrom;
    }


    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", ""+HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("type", type + "");
        params.add("habitId", habitId + "");

        params.add("ip", Util.getLocalIpAddress());
        params.add("channel",Util.getTDChannel(context));
        params.add("rechargeFrom",""+rechargeFrom);
        return params;
    }

    @Override
    public ApiParser getParser() {
        return new thisParser();
    }

    @Override
    public HttpType getHttpType() {
        return HttpType.POST;
    }

    @Override
    public String getKeyUrl() {
        return "habit/wxPrePay";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    public class thisParser extends ApiParser {
        @Override
        public Object parse(String jsonStr) {
            super.parse(jsonStr);
            boolean has = false;
            // This object is returned even when data is missing, null or the text "null", so
            // callers get a WeChatPrePay with default fields rather than null.
            WeChatPrePay wcp = new WeChatPrePay();
            try {
                has = jo.has(DATA);
                if(has){
                    String dataStr = getString(DATA);
                    if (dataStr == null || dataStr.equals("null")) {
                        return wcp;
                    }
                    JSONObject jo1 = new JSONObject(dataStr);
                    wcp.setAppId(getStringByJSONObject(jo1,"appId"));
                    wcp.setMch_id(getStringByJSONObject(jo1,"mch_id"));
                    wcp.setPrepayid(getStringByJSONObject(jo1,"prepayid"));
                    // 服务端字段与属性交错对应
                    wcp.setPackageValue(getStringByJSONObject(jo1,"nonce_str"));
                    wcp.setNonce_str(getStringByJSONObject(jo1,"sign"));
                    wcp.setSign(getStringByJSONObject(jo1, "packageValue"));

                    // timestamp is the only value here read as a long; all the others are read as
                    // strings.
                    wcp.setTimestamp(getLongByJSONObject(jo1,"timestamp"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return wcp;
        }
    }
}
