/*
 * Requests a payment URL and parameter string for a chosen type and month count, and returns them
 * in a GetPayUrl. The constructor fixes type and monNum, and getParams sends them with the stored
 * userId and token. The parser fills the model only from a usable data object. If data is absent
 * or parsing fails, it returns an empty GetPayUrl, never null.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.GetPayUrl;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGetPaysapiUrl extends AbsApi {

	int type;
	int monNum;

	public ApiGetPaysapiUrl(int type,int monNum) {
		this.type=type;
		this.monNum=monNum;
	}

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId",HabitSharedPre.instance().getInt("userId")+"");
		params.add("token",HabitSharedPre.instance().getString("token"));
		params.add("type",type+"");
		params.add("monNum",monNum+"");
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
		return "habit/getPaysapiUrl";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			GetPayUrl model = new GetPayUrl();
			try {
				if(jo.has(DATA)){
					String joString = getString(DATA);
					// This skips a null value or the text "null", which new JSONObject would
					// reject, so the model stays empty instead of throwing.
					if(joString!=null&&!joString.equals("null")){
						JSONObject jo_data = new JSONObject(joString);

						model.setUrl(getStringByJSONObject(jo_data,"url"));
						model.setParam(getStringByJSONObject(jo_data,"param"));
					}
				}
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
