/*
 * Logs in with a WeChat authorization code by POSTing the code with this device's id, model and
 * channel to habit/loginByWeChat. No stored userId or token is sent. The returned account is
 * parsed into a User, including its token, and goes to OnApiListener.Success; nothing here saves
 * it, so storing the session is left to the caller. The parser reads the same fields as ApiUser's
 * parser but does not write createTime to HabitSharedPre.
 */
package com.dk.qiao1.api;

import android.content.Context;
import android.os.Build;

import com.dk.qiao1.model.User;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiWechatLogin extends AbsApi {
    private Context context;
    private String code;
    public ApiWechatLogin(Context context,String code){
        this.context = context;
        this.code = code;
    }


    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("code", code);
        params.add("deviceId", Util.getDeviceId(context));
        // deviceType carries the device model name from Build.MODEL.
        params.add("deviceType",Build.MODEL);
        params.add("channel",Util.getTDChannel(context));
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
        return "habit/loginByWeChat";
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

            // The User is created first, so the caller always gets one; it stays empty when data
            // is absent, null or the text "null".
            User user = new User();
            try {
                has = jo.has(DATA);
                if (has) {
                    String dataStr = getString(DATA);
                    if (dataStr == null || dataStr.equals("null")) {
                        return user;
                    }

                    // The data value is read as a string and parsed again as its own JSONObject
                    // before any field is copied.
                    JSONObject jo1 = new JSONObject(dataStr);
                    user.setUserId(getIntByJSONObject(jo1, "userId"));
                    user.setDeviceId(getStringByJSONObject(jo1, "deviceId"));
                    user.setDeviceType(getStringByJSONObject(jo1, "deviceType"));
                    user.setCreateTime(getLongByJSONObject(jo1, "createTime"));

                    user.setWeChatId(getStringByJSONObject(jo1, "weChatId"));
                    user.setUserName(getStringByJSONObject(jo1, "userName"));
                    user.setHead(getStringByJSONObject(jo1, "head"));
                    user.setVip(getBooleanByJSONObject(jo1, "vip"));
                    user.setVipDeadTime(getLongByJSONObject(jo1, "vipDeadTime"));
                    user.setLastSync(getLongByJSONObject(jo1, "lastSync"));
                    user.setToken(getStringByJSONObject(jo1, "token"));
                    user.setPhoneNumber(getStringByJSONObject(jo1, "phoneNumber"));

                    //经验
                    user.setExp(getIntByJSONObject(jo1, "exp"));
                    user.setTodayTotalAdd(getIntByJSONObject(jo1, "todayTotalAdd"));
                    user.setTodayTotalAddTime(getLongByJSONObject(jo1, "todayTotalAddTime"));
                    user.setLevel(getIntByJSONObject(jo1, "level"));
                    user.setLevelName(getStringByJSONObject(jo1, "levelName"));
                    user.setUserAccount(getStringByJSONObject(jo1, "userAccount"));
                }
            } catch (Exception e) {
                // A parsing error is only logged, and the partly filled User is still returned.
                e.printStackTrace();
            }
            return user;
        }
    }
}
