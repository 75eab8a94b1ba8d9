/*
 * Sends a new head value with the stored user id and token to habit/updateUserHead as a form POST.
 * The parser returns a Habit with no fields set: DATA that is absent, null or "null" returns it
 * directly, and other DATA text is only parsed as a JSONObject.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiUpdateHead extends AbsApi {

    private   String newHead;

    public ApiUpdateHead(String newHead) {
        this.newHead = newHead;
    }

    @Override
    public RequestParams getParams() {

        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
        // Concatenating with an empty string turns a null newHead into the text "null" instead of
        // passing null.
        requestParams.add("newHead", newHead+"");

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
        return "habit/updateUserHead";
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
            // Runs first so that jo reflects the reply before it is checked.
            super.parse(str);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String dataStr = getString(DATA);
                    if (dataStr == null || dataStr.equals("null")) {
                        return habit;
                    }
                    // Building the JSONObject matters only when DATA is not valid object text:
                    // then it throws and the catch prints it. In each branch the returned Habit
                    // stays empty.
                    new JSONObject(dataStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return habit;
        }
    }

}
