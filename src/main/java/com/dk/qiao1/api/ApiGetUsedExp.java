/*
 * Fetches the stored user's experience totals and returns them in a UsedExp with exp and usedExp
 * filled. It sends userId and token from HabitSharedPre. A null, "null" or unparsable data value
 * leaves the returned model at its defaults.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.UsedExp;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGetUsedExp extends AbsApi {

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
		return "habit/getUsedExp";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// This model is never null. Callers cannot tell an unfilled model from one whose
			// values are zero by type alone.
			UsedExp model = new UsedExp();
			try {
				if(jo.has(DATA)){
					String joString = getString(DATA);
					if(joString!=null&&!joString.equals("null")){
						JSONObject jo_data = new JSONObject(joString);

						model.setExp(getIntByJSONObject(jo_data,"exp"));
						model.setUsedExp(getIntByJSONObject(jo_data,"usedExp"));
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
