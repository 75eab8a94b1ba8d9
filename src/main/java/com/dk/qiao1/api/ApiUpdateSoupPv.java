/*
 * Reports a view of one soup item by POSTing its soupId, with the stored userId and token, to
 * habit/updateSoupPv. The parser yields no data, so callers learn only whether the call succeeded
 * or failed.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 更新云汤鸡碗的浏览量
 */
public class ApiUpdateSoupPv extends AbsApi{
    int soupId;

    public ApiUpdateSoupPv(int soupId){
        this.soupId = soupId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId",""+ HabitSharedPre.instance().getInt("userId"));
        params.add("token",HabitSharedPre.instance().getString("token"));
        // Ints are sent as text, so a soupId of 42 becomes the form value "42".
        params.add("soupId",""+soupId);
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
        return "habit/updateSoupPv";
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

            try {
                jo.has(DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The data check above does not affect the result; Success always receives an empty
            // string here.
            return "";
        }
    }
}
