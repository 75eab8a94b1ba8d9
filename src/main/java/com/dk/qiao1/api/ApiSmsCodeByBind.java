/*
 * Requests an SMS code from habit/getSmsCodeByBind for a phone number with a form POST. Unlike
 * ApiSmsCode, it also sends the user id and token stored in HabitSharedPre. The parser returns the
 * VipSet it creates without copying any reply field into it, whether DATA is absent, null, the
 * text "null" or present.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSmsCodeByBind extends AbsApi {


    private  String phoneNumber;

    public ApiSmsCodeByBind(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public RequestParams getParams() {
        RequestParams requestParams = new RequestParams();
        // userId and token are looked up when getParams runs, so the request uses the account
        // stored at that moment.
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
        requestParams.add("phoneNumber", phoneNumber);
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
        return "habit/getSmsCodeByBind";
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
            // Runs before jo is read so that jo reflects the reply text.
            super.parse(str);
            VipSet vips = new VipSet();
            try {
                if (jo.has(DATA)) {
                    // Both the null check and the following return hand back the same empty
                    // VipSet, so the DATA content does not change the result.
                    String dataStr = getString(DATA);
                    if (dataStr == null || dataStr.equals("null")) {
                        return vips;
                    }
                    return vips;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return vips;
        }
    }

}
