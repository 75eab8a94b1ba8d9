/*
 * Requests the goods list for the signed-in user and turns the reply into a list of Goods.
 * getParams reads userId and token from HabitSharedPre and sends them as form fields in a POST to
 * habit/getGoodsList. getParser hands back a thisParser, whose parse reads the list array inside
 * the DATA object and maps each element through parseModel. Errors while parsing are printed and
 * swallowed, so callers get whatever list was built up to that point, possibly an empty one.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Goods;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGoodsList extends AbsApi {

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		// userId is stored as an int and sent as decimal text; for example, 42 is sent as "42".
		params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		params.add("token", HabitSharedPre.instance().getString("token"));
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
		return "habit/getGoodsList";
	}

	public class thisParser extends ApiParser {

		/**
		 * The result is typed Object, but here it is always a List<Goods>. With no DATA key the
		 * list is empty. If an element is not a JSON object, the cast below throws, and the list
		 * keeps only the goods parsed before that element.
		 */
		public Object parse(String responseString) {
			super.parse(responseString);
			List<Goods> list = new ArrayList<Goods>();
			try {
				if (jo.has(DATA)) {
					list = new ArrayList<Goods>();
					JSONObject object = new JSONObject(getString(DATA));
					String list_string = getStringByJSONObject(object, "list");
					// DATA must hold an object whose list field comes back as text. That text is
					// parsed again here as a JSON array.
					JSONArray ja = new JSONArray(list_string);
					int length = ja.length();
					for (int i = 0; i < length; i++) {
						list.add(parseModel((JSONObject) ja.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		/**
		 * All fields are read inside one try block in this order. If a read throws, the fields set
		 * above it keep their values, the ones below stay unset, and the Goods is still returned
		 * and added to the list.
		 */
		private Goods parseModel(JSONObject object) {
			Goods goods = new Goods();
			try {
				goods.setGoodsId(getIntByJSONObject(object, "goodsId"));
				goods.setGoodsName(getStringByJSONObject(object, "goodsName"));
				goods.setRmbPrice(getIntByJSONObject(object, "rmbPrice"));
				goods.setExpPrice(getIntByJSONObject(object, "expPrice"));
				goods.setGoodsType(getIntByJSONObject(object, "goodsType"));
				goods.setInventory(getIntByJSONObject(object, "inventory"));
				goods.setBeenSale(getIntByJSONObject(object, "beenSale"));
				goods.setPutaway(getBooleanByJSONObject(object, "isPutaway"));
				goods.setSortId(getIntByJSONObject(object, "sortId"));
				goods.setSmallPic(getStringByJSONObject(object, "smallPic"));
				goods.setDetailPic(getStringByJSONObject(object, "detailPic"));
				goods.setGoodsDescription(getStringByJSONObject(object,
						"goodsDescription"));
				goods.setExchangeDescription(getStringByJSONObject(object,
						"exchangeDescription"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return goods;
		}
	}

	@Override
	public JSONObject getParamsJson() {
		// No JSON body is built for this request; the fields come from getParams, and isJsonPost
		// below reports false.
		return null;
	}

	@Override
	public boolean isJsonPost() {
		return false;
	}

}
