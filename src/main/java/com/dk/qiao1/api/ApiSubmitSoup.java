/*
 * Submits a url string with the stored user id and token to habit/submitSoup as a form POST. Its
 * parser reads nothing from the reply beyond what super.parse does and returns an empty string.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSubmitSoup extends AbsApi {

    /**
     * Package-private, set only by the constructor, and sent under the parameter name url.
     */
    String url;

    public ApiSubmitSoup(String url) {
        this.url = url;
    }

    @Override
    public RequestParams getParams() {

        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
        requestParams.add("url",url);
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
        return "habit/submitSoup";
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
            try {
                // The result of the has check is not kept, so the value returned does not depend
                // on the reply's content.
                jo.has(DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty string, not null, is returned once super.parse has completed.
            return "";
        }
    }

}
