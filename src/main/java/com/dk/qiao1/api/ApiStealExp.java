/*
 * Posts a stealId together with the stored user id and token to habit/stealExp, and reads the
 * reply's DATA object into an ExpNotes record. The parser copies the fields one by one. If DATA is
 * missing it returns an empty ExpNotes. If any step throws, the fields set before the failure
 * remain.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.ExpNotes;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiStealExp extends AbsApi {

    /**
     * Package-private and set only by the constructor. It is sent in decimal form, e.g. 42 becomes
     * "42".
     */
    int stealId;

    public ApiStealExp(int stealId) {
        this.stealId = stealId;
    }

    @Override
    public RequestParams getParams() {

        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
        requestParams.add("stealId", stealId+"");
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
        return "habit/stealExp";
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
            // Runs first so that jo, checked below, holds the parsed reply.
            super.parse(str);
            ExpNotes expNotes = new ExpNotes();
            try {
                if (jo.has(DATA)) {
                    // There is no separate check for a null or "null" DATA value here. DATA text
                    // that is not a JSON object makes this constructor throw, and the catch below
                    // leaves ExpNotes empty.
                    JSONObject data = new JSONObject(getString(DATA));
                    expNotes.setId(getIntByJSONObject(data,"id"));
                    expNotes.setUserId(getIntByJSONObject(data,"userId"));
                    expNotes.setType(getIntByJSONObject(data,"type"));
                    expNotes.setTime(getLongByJSONObject(data,"time"));
                    // notes is read as an int, while time and stealTime are read as longs.
                    expNotes.setNotes(getIntByJSONObject(data,"notes"));
                    expNotes.setHabitId(getIntByJSONObject(data,"habitId"));
                    expNotes.setStealUserId(getIntByJSONObject(data,"stealUserId"));
                    expNotes.setStealUserName(getStringByJSONObject(data,"stealUserName"));
                    expNotes.setStealUserHead(getStringByJSONObject(data,"stealUserHead"));
                    expNotes.setStealTime(getLongByJSONObject(data,"stealTime"));
                }
            } catch (Exception e) {
                // The exception is printed and ExpNotes is returned as far as it was filled.
                e.printStackTrace();
            }
            return expNotes;
        }
    }

}
