/*
 * Posts the stored user id and token to habit/sync with no other parameters. The parser returns a
 * new Habit without copying any field from the reply, whether DATA is absent, null, the text
 * "null" or holds content.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Has no fields or constructor, so each instance builds the same request from whatever
 * HabitSharedPre holds when getParams runs.
 */
public class ApiSync extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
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
        return "habit/sync";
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
            super.parse(str);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    // Both branches return the Habit created above unchanged, so the DATA text
                    // affects only whether an exception is printed.
                    String dataStr = getString(DATA);
                    if (dataStr == null || dataStr.equals("null")) {
                        return habit;
                    }
                    return habit;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }
    }

}
