/*
 * Asks habit/expTurntable, with the stored user's id and token, for a turntable result and returns
 * the index the server chose as an Integer. The parser uses -1 whenever no index could be read.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiExpTurntable extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/expTurntable";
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
            // -1 is returned when data is missing, is null or the text "null", or fails to parse.
            // An exception from the index getter also leaves -1, because the assignment never
            // happens.
            Integer data = -1;

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    if (s == null || s.equals("null")) {
                    } else {
                        JSONObject jo = new JSONObject(s);
                        data= getIntByJSONObject(jo,"index");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
