/*
 * Asks the server for an Alipay deposit payment address. It POSTs the stored userId and token with
 * the recharge type, target habit id and order id to habit/getPaysapiDepositUrl. It returns a
 * GetPayUrl holding the url and param strings from the reply's data object.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.GetPayUrl;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 支付宝充值
 */
public class ApigetPaysapiDepositUrl extends AbsApi {
   int type;//	充值类型
   int depositHabitId;//要充值的HabitId
   String alipayId;//订单的ID


    /**
     * @param type 充值类型
     * @param depositHabitId 要充值的HabitId
     * @param alipayId 订单的ID
     */
    public ApigetPaysapiDepositUrl(int type, int depositHabitId, String alipayId){
        this.type = type;
        this.depositHabitId = depositHabitId;
        this.alipayId = alipayId;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.add("userId", ""+ HabitSharedPre.instance().getInt("userId"));
        params.add("token", HabitSharedPre.instance().getString("token"));
        params.add("type", type+"");
        params.add("depositHabitId", depositHabitId+"");
        // String concatenation turns a null alipayId into the text "null" instead of leaving the
        // field empty.
        params.add("alipayId", alipayId+"");
        return params;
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
        return "habit/getPaysapiDepositUrl";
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
        public Object parse(String jsonStr) {
            super.parse(jsonStr);
            boolean has = false;

            // This is returned with empty fields when data is missing, null or the text "null",
            // and partly filled when parsing fails partway.
            GetPayUrl payUrl = new GetPayUrl();
            try {
                has = jo.has(DATA);
                if(has){
                    String dataStr = getString(DATA);
                    if (dataStr == null || dataStr.equals("null")) {
                        return payUrl;
                    }

                    JSONObject jo1 = new JSONObject(dataStr);
                    // Both values are read as plain strings; how url and param are combined into a
                    // request is up to the caller.
                    payUrl.setUrl(getStringByJSONObject(jo1,"url"));
                    payUrl.setParam(getStringByJSONObject(jo1,"param"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return payUrl;
        }
    }
}
