/*
 * Logs in through habit/login with loginType set to test. It sends a name, a device id from
 * Util.getDeviceId and the device model from Build.MODEL, and no stored user id or token. The
 * parser copies the DATA object into a User, including the userId and token that other requests
 * read from HabitSharedPre. Missing or "null" DATA gives an empty User. An exception partway
 * leaves the fields set before it.
 */
package com.dk.qiao1.api;

import android.content.Context;
import android.os.Build;

import com.dk.qiao1.model.User;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiTestLogin extends AbsApi {
    /**
     * The Context is held for the life of this request object and is used only in getParams to
     * obtain the device id.
     */
    private Context context;
    private String name;

    public ApiTestLogin(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public RequestParams getParams() {

        RequestParams requestParams = new RequestParams();
        requestParams.add("loginType", "test");
        requestParams.add("name", name);
        // The device id is computed each time getParams runs, not in the constructor.
        requestParams.add("deviceId", Util.getDeviceId(context));
        // Build.MODEL is the end-user-visible device model string from the Android platform.
        requestParams.add("deviceType", Build.MODEL);
        return requestParams;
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
        return "habit/login";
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
        public Object parse(String str) {
            // Runs before jo is read so that it reflects the reply text.
            super.parse(str);
            User user = new User();
            try {
                if (jo.has(DATA)) {
                    String dataStr = getString(DATA);
                    // Null or the literal text "null" returns a User with no fields set.
                    if (dataStr == null || dataStr.equals("null")) {
                        return user;
                    }
                    // DATA is parsed again as an object. Invalid object text throws here and the
                    // User stays empty.
                    JSONObject data = new JSONObject(dataStr);

                    user.setUserId(getIntByJSONObject(data, "userId"));
                    user.setDeviceId(getStringByJSONObject(data, "deviceId"));
                    user.setDeviceType(getStringByJSONObject(data, "deviceType"));
                    user.setCreateTime(getLongByJSONObject(data, "createTime"));
                    user.setWeChatId(getStringByJSONObject(data, "weChatId"));
                    user.setUserName(getStringByJSONObject(data, "userName"));
                    user.setHead(getStringByJSONObject(data, "head"));
                    user.setVip(getBooleanByJSONObject(data, "vip"));
                    user.setVipDeadTime(getLongByJSONObject(data, "vipDeadTime"));
                    user.setLastSync(getLongByJSONObject(data, "lastSync"));
                    // The token is copied from the reply along with the other account fields.
                    user.setToken(getStringByJSONObject(data, "token"));
                    user.setPhoneNumber(getStringByJSONObject(data, "phoneNumber"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return user;
        }
    }

}
