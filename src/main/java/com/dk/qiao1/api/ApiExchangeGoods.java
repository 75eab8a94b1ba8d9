/*
 * Exchanges a goods item for the stored user by posting the item id and the recipient's name,
 * phone, mail and optional address to habit/exchangeGoods, then maps the reply onto a
 * GoodsExchange record. The constructor only stores the values; getParams assembles them with the
 * user id and token read at call time. The parser always returns a GoodsExchange, filled from the
 * data object when one is present and otherwise left as newly constructed.
 */
package com.dk.qiao1.api;

import android.text.TextUtils;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.GoodsExchange;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiExchangeGoods extends AbsApi {
    int goodsId;
    String personName;
    String personPhone;
    String personMail;
    String personAddress;


    public ApiExchangeGoods(int goodsId, String personName, String personPhone, String personMail,String personAddress) {
        this.goodsId = goodsId;
        this.personName = personName;
        this.personPhone = personPhone;
        this.personMail = personMail;
        this.personAddress = personAddress;
    }
    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        p.add("goodsId", goodsId + "");
        p.add("personName", personName );
        p.add("personPhone", personPhone );
        p.add("personMail", personMail );
        // The address is optional. TextUtils.isEmpty treats null and "" alike, so in either case
        // the key is left out of the request entirely rather than sent blank.
        if (!TextUtils.isEmpty(personAddress)) {
            p.add("personAddress", personAddress);
        }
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
        return "habit/exchangeGoods";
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
            // Created up front so the caller gets an object even when data is absent, "null" or
            // unparseable.
            GoodsExchange data = new GoodsExchange();

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    if (s == null || s.equals("null")) {
                    } else {
                        // This local jo shadows the inherited response object. From here on the
                        // getters read the inner data object, so id and goodsName, for example,
                        // come from data and not from the top-level reply.
                        JSONObject jo = new JSONObject(s);
                        data.setId(getIntByJSONObject(jo,"id"));
                        data.setUserId(getIntByJSONObject(jo,"userId"));
                        data.setGoodsId(getIntByJSONObject(jo,"goodsId"));
                        data.setGoodsName(getStringByJSONObject(jo,"goodsName"));
                        data.setExchangePrice(getIntByJSONObject(jo,"exchangePrice"));
                        data.setExchangeTime(getLongByJSONObject(jo,"exchangeTime"));
                        data.setPersonName(getStringByJSONObject(jo,"personName"));
                        data.setPersonPhone(getStringByJSONObject(jo,"personPhone"));
                        data.setPersonMail(getStringByJSONObject(jo,"personMail"));
                        data.setPersonAddress(getStringByJSONObject(jo,"personAddress"));
                        data.setExchangeDescription(getStringByJSONObject(jo,"exchangeDescription"));
                    }
                }
            } catch (Exception e) {
                // A failure part way through keeps the fields set before it, so a partly filled
                // record can come back.
                e.printStackTrace();
            }
            return data;
        }
    }
}
