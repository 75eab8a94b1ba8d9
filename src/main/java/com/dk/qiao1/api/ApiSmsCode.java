/*
 * Requests an SMS code from habit/getSmsCode with a form POST. The only parameter is phoneNumber,
 * with no stored user id or token. The parser copies nothing from the reply: whether DATA is
 * absent, null, the text "null" or anything else, it returns the empty VipSet it creates.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.model.VipSet;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiSmsCode extends AbsApi {


    private  String phoneNumber;

    public ApiSmsCode(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public RequestParams getParams() {
        RequestParams requestParams = new RequestParams();
        // phoneNumber is the only field sent and is passed exactly as given to the constructor.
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
        return "habit/getSmsCode";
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
            // Runs before jo is checked so that jo reflects the reply text.
            super.parse(str);
            VipSet vips = new VipSet();
            try {
                if (jo.has(DATA)) {
                    // Whatever DATA holds, the result is the unfilled VipSet created above,
                    // through either return.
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
