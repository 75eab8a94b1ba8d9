/*
 * Loads app-wide settings from habit/getAppConfig with an empty form POST that sends no user id or
 * token. The parser splits the reply. mediaOpen and mp4Url go into the returned AppConfig, while
 * aliRedPacketOpen, depositAfterAdd and adExtendHour are written straight into HabitSharedPre, so
 * other code reads them from storage rather than from the result.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.AppConfig;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGetAppConfig extends AbsApi {

    @Override
    public RequestParams getParams() {
        // No parameters, so this call does not depend on a stored user or token.
        return new RequestParams();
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
        return "habit/getAppConfig";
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
            AppConfig data = new AppConfig();

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    if (s == null || s.equals("null")) {
                    } else {
                        JSONObject jo = new JSONObject(s);
                        data.setMediaOpen(getBooleanByJSONObject(jo,"mediaOpen"));
                        data.setMp4Url(getStringByJSONObject(jo,"mp4Url"));
                        // Stored under the key ali_red_open rather than the server's field name,
                        // so readers must use that key.
                        boolean openRed = getBooleanByJSONObject(jo,"aliRedPacketOpen");
                        HabitSharedPre.instance().setBoolean("ali_red_open",openRed);
                        boolean deposit = getBooleanByJSONObject(jo,"depositAfterAdd");
                        HabitSharedPre.instance().setBoolean("depositAfterAdd",deposit);

                        // If a read throws part way through, the preferences already written stay
                        // written and the later ones keep their previous stored values.
                        int adhour = getIntByJSONObject(jo,"adExtendHour");
                        HabitSharedPre.instance().setInt("adExtendHour",adhour);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
