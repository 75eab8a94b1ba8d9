/*
 * Fetches the VIP price options as a list of VipSet items read from the vipSetList array inside
 * data. The request adds no fields. Any parse error stops the loop and returns the items built so
 * far.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.model.VipSet;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGetVipPrice extends AbsApi {

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		// No userId or token is added, unlike the other endpoints here.
		RequestParams params = new RequestParams();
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
		return "habit/getVipPrice";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			ArrayList<VipSet> arr = new ArrayList<VipSet>();
			try {
				if(jo.has(DATA)){
					String joString = getString(DATA);
					if(joString!=null&&!joString.equals("null")){
						JSONObject jo_data = new JSONObject(joString);
						String jo_list = getStringByJSONObject(jo_data,"vipSetList");
						JSONArray array= new JSONArray(jo_list);
						int len = array.length();
						for (int i = 0; i < len; i++) {
							// This local jo shadows the parser's inherited jo inside the loop
							// body.
							JSONObject jo = (JSONObject) array.get(i);
							VipSet item = new VipSet();
							// price arrives as text and goes through Float.parseFloat. A missing
							// or non-numeric value throws, so this item and every later one are
							// dropped. saleBeforePrice behaves the same way.
							item.setPrice(Float.parseFloat(getStringByJSONObject(jo,"price")));
							item.setMonNum(getIntByJSONObject(jo,"monNum"));
							item.setSale(getBooleanByJSONObject(jo,"sale"));
							item.setSaleBeforePrice(Float.parseFloat(getStringByJSONObject(jo,"saleBeforePrice")));
							item.setUnit(getStringByJSONObject(jo,"unit"));

							arr.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return arr;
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
