/*
 * Fetches the stored user's goods-exchange records as a list of GoodsExchange. Each element of the
 * list array under data becomes one model, holding the goods, price, time and delivery contact
 * details. A structural failure returns only the records parsed before it. A failure inside one
 * record leaves only that record partly filled.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.GoodsExchange;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGoodsExchangeList extends AbsApi {

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId",HabitSharedPre.instance().getInt("userId")+"");
		params.add("token",HabitSharedPre.instance().getString("token"));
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
		return "habit/getGoodsExchangeList";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// An empty list is returned, never null, when data is missing or unreadable.
			ArrayList<GoodsExchange> arr = new ArrayList<GoodsExchange>();
			try {
				if(jo.has(DATA)){
					JSONObject jo_data = new JSONObject(getString(DATA));
					String jo_list = getStringByJSONObject(jo_data,"list");
					JSONArray array= new JSONArray(jo_list);
					int len = array.length();
					for (int i = 0; i < len; i++) {
						// Each element must be a JSON object. Anything else throws and stops the
						// loop.
						arr.add(parseModel((JSONObject)array.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;
		}
	
		/**
		 * Fields are read in order inside one try. After a failing read, the rest keep the
		 * defaults of a fresh GoodsExchange, and the record is still added. exchangeTime is read
		 * as a long and exchangePrice as an int.
		 */
		private GoodsExchange parseModel(JSONObject jo) {
			GoodsExchange model = new GoodsExchange();
			try {
				model.setId(getIntByJSONObject(jo,"id"));
				model.setUserId(getIntByJSONObject(jo,"userId"));
				model.setGoodsId(getIntByJSONObject(jo,"goodsId"));
				model.setGoodsName(getStringByJSONObject(jo,"goodsName"));
				model.setExchangePrice(getIntByJSONObject(jo,"exchangePrice"));
				model.setExchangeTime(getLongByJSONObject(jo,"exchangeTime"));
				model.setPersonName(getStringByJSONObject(jo,"personName"));
				model.setPersonPhone(getStringByJSONObject(jo,"personPhone"));
				model.setPersonMail(getStringByJSONObject(jo,"personMail"));
				model.setPersonAddress(getStringByJSONObject(jo,"personAddress"));
				model.setExchangeDescription(getStringByJSONObject(jo,"exchangeDescription"));


			} catch (Exception e) {
				e.printStackTrace();
			}
			return model;
		}
	}

	@Override
	public JSONObject getParamsJson() {
		return null;
	}

	@Override
	public boolean isJsonPost() {
		return false;
	}

}
