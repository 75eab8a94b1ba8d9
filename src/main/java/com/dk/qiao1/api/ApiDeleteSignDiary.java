/*
 * Sends an authenticated form POST to habit/deleteSignDiary to delete one sign diary entry by id,
 * then parses the reply. The nested parser only checks that a data payload that is present and not
 * "null" parses as a JSON object. Whatever it finds, it returns an empty string, so the caller
 * learns nothing from the value itself.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiDeleteSignDiary extends AbsApi {
    private int diaryId;

    public ApiDeleteSignDiary(int diaryId) {
        this.diaryId = diaryId;
    }
    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        p.add("diaryId",diaryId + "");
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
        return "habit/deleteSignDiary";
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
            String data = "";

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    // A missing payload, a null string or the literal text "null" counts as no
                    // data and is skipped. A malformed payload throws, which the catch below
                    // prints without changing the empty result.
                    if (s == null || s.equals("null")) {
                    } else {
                        // only checks that the payload is valid JSON
                        new JSONObject(s);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
