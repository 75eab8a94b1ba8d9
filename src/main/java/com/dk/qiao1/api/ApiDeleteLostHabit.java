/*
 * Builds an authenticated form POST to habit/deleteLostHabit that deletes one lost habit for the
 * stored user, then reads the reply. getParams pulls userId and token from HabitSharedPre each
 * time it is called, so the request carries whatever is stored when it is built, not when the
 * object was made. The nested parser returns an empty string in every case.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiDeleteLostHabit extends AbsApi {
    private Context context;
    private int habitId;

    public ApiDeleteLostHabit(Context context,int habitId) {
        this.context = context;
        this.habitId = habitId;
    }
    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        // habitId is sent as its decimal string, e.g. 42 becomes "42".
        p.add("habitId",habitId + "");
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
        return "habit/deleteLostHabit";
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
            // super.parse must run first because the inherited jo field is read after it. Any
            // exception from the has check is caught and printed rather than thrown.
            super.parse(src);
            String data = "";

            try {
                if (jo.has(DATA)) {
                    getString(DATA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
