/*
 * Fetches the signed-in user's profile by POSTing the stored userId and token to habit/user, then
 * turns the response's data object into a User. While parsing, it also copies the account's
 * createTime into HabitSharedPre, so this API has a stored side effect beyond its return value.
 * HttpRestClient passes the User to OnApiListener.Success when the response status is good.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.User;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiUser extends AbsApi {
    private Context context;
    public ApiUser(Context context){
        this.context = context;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId",""+HabitSharedPre.instance().getInt("userId"));
        params.add("token",HabitSharedPre.instance().getString("token"));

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
        return "habit/user";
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

            // The User is created before parsing, so both return paths hand back this object; when
            // there is no data, it keeps only default field values.
            User user = new User();
            try {
                has = jo.has(DATA);
                if (has) {
                    String dataStr = getString(DATA);
                    // Both a null string and the literal text "null" count as no user, and the
                    // empty User is returned.
                    if (dataStr == null || dataStr.equals("null")) {
                        return user;
                    }

                    JSONObject jo1 = new JSONObject(dataStr);
                    user.setUserId(getIntByJSONObject(jo1, "userId"));
                    user.setDeviceId(getStringByJSONObject(jo1, "deviceId"));
                    user.setDeviceType(getStringByJSONObject(jo1, "deviceType"));
                    user.setCreateTime(getLongByJSONObject(jo1, "createTime"));
                    // This is saved as soon as it is read, so it stays stored even if a later
                    // field throws and parsing stops.
                    HabitSharedPre.instance().setLong("createTime",user.getCreateTime());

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
                // An exception stops parsing at the field that failed, and the User filled so far
                // is returned rather than null.
                e.printStackTrace();
            }
            return user;
        }
    }
}
