/*
 * Fetches an experience board of users from habit/getExpBoard, sending the stored credentials plus
 * a startTime supplied by the caller, and returns the entries as User objects. parse reads the
 * list array inside the data object and maps each element through parseModel, which copies
 * profile, level and experience fields. Errors in a single user are absorbed inside parseModel. A
 * failure while walking the array ends parsing and returns the users collected up to that point.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.User;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetExpBoard extends AbsApi {
    /**
     * Kept as given; this class neither checks nor adjusts it.
     */
    long startTime;

    public ApiGetExpBoard(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        // As a long, concatenation keeps every digit, e.g. 1234567890123 is sent as
        // "1234567890123".
        p.add("startTime", startTime + "");
        return p;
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
        return "habit/getExpBoard";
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
        public Object parse(String src) {
            super.parse(src);
            // Never null: a reply without a data key returns this empty list.
            List<User> list = new ArrayList<User>();

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    list = new ArrayList<User>();
                    JSONObject jo2 = new JSONObject(s);
                    String s2 = getStringByJSONObject(jo2, "list");
                    JSONArray ja = new JSONArray(s2);
                    int len = ja.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jo3 = (JSONObject) ja.get(i);
                        User u = parseModel(jo3);
                        list.add(u);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Each field is read by its JSON key with a typed getter. A throw at one key leaves that
         * field and all later ones unset; for example, a failing vip read also skips vipDeadTime
         * through userAccount.
         */
        private User parseModel(JSONObject jo) {
            User u = new User();
            try {
                u.setUserId(getIntByJSONObject(jo, "userId"));
                u.setDeviceId(getStringByJSONObject(jo, "deviceId"));
                u.setDeviceType(getStringByJSONObject(jo, "deviceType"));
                u.setCreateTime(getLongByJSONObject(jo, "createTime"));
                u.setWeChatId(getStringByJSONObject(jo, "weChatId"));
                u.setUserName(getStringByJSONObject(jo, "userName"));
                u.setHead(getStringByJSONObject(jo, "head"));
                u.setVip(getBooleanByJSONObject(jo, "vip"));
                u.setVipDeadTime(getLongByJSONObject(jo, "vipDeadTime"));
                u.setLastSync(getLongByJSONObject(jo, "lastSync"));
                // The token in each board entry is copied onto the User as received, separate from
                // the stored session token used in the request.
                u.setToken(getStringByJSONObject(jo, "token"));
                u.setPhoneNumber(getStringByJSONObject(jo, "phoneNumber"));
                u.setExp(getIntByJSONObject(jo, "exp"));
                u.setTodayTotalAdd(getIntByJSONObject(jo, "todayTotalAdd"));
                u.setTodayTotalAddTime(getLongByJSONObject(jo, "todayTotalAddTime"));
                u.setLevel(getIntByJSONObject(jo, "level"));
                u.setLevelName(getStringByJSONObject(jo, "levelName"));
                u.setUserAccount(getStringByJSONObject(jo, "userAccount"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return u;
        }
    }
}
