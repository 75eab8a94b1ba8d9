/*
 * Loads the current VIP sale settings into a VipSale. The request adds no fields. The model is
 * filled only from a data object that is present and not the text "null". Otherwise, or on any
 * parse error, the model keeps its defaults.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.model.VipSale;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGetVipSale extends AbsApi {

	@Override
	public com.loopj.android.http.RequestParams getParams() {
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
		return "habit/getVipSale";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// This is returned even on failure, so callers always receive a VipSale.
			VipSale model = new VipSale();
			try {
				if(jo.has(DATA)){
					String joString = getString(DATA);
					if(joString!=null&&!joString.equals("null")){
						JSONObject jo_data = new JSONObject(joString);

						model.setActivate(getBooleanByJSONObject(jo_data,"activate"));
						model.setSaleText(getStringByJSONObject(jo_data,"saleText"));
						// startTime and endTime are read as long values, unlike the text fields
						// around them.
						model.setStartTime(getLongByJSONObject(jo_data,"startTime"));
						model.setEndTime(getLongByJSONObject(jo_data,"endTime"));
						model.setLeftSubText(getStringByJSONObject(jo_data,"leftSubText"));
						model.setRightSubText(getStringByJSONObject(jo_data,"rightSubText"));
						model.setRightUnit(getStringByJSONObject(jo_data,"rightUnit"));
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
