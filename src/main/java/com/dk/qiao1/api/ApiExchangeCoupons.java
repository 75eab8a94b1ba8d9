/*
 * Redeems a coupon code for the stored user through an authenticated form POST to
 * habit/exchangeCoupons. The code is passed unchanged as the couponsCode parameter. The nested
 * parser checks for a data key but returns an empty string in every case, so the reply's content
 * never reaches the caller through the result.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiExchangeCoupons extends AbsApi {
    String couponsCode;

    public ApiExchangeCoupons(String couponsCode) {
        this.couponsCode = couponsCode;
    }

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        // couponsCode is added as given, with no check for null or emptiness here.
        p.add("couponsCode", couponsCode);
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
        return "habit/exchangeCoupons";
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
                jo.has(DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }
}
