/*
 * Obtains an upload token string from habit/get7nyUpToken for the stored user and returns it to
 * the caller. The request sends the session token, while the result is a separate token field read
 * from inside the reply's data object.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGet7nyUpToken extends AbsApi {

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
        return "habit/get7nyUpToken";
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
            // Stays empty when data is missing, is null or the text "null", or is malformed, so an
            // empty result marks that no token was read.
            String data = "";

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    if (s == null || s.equals("null")) {
                    } else {
                        JSONObject jo = new JSONObject(s);
                        // This is the token from the reply's data object, distinct from the
                        // session token sent in getParams.
                        data = getStringByJSONObject(jo, "token");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
