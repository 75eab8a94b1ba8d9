/*
 * Sends the stored userId and token as a POST to habit/loginOut. The parser returns a new Habit
 * with no fields set on every path, so nothing from the reply reaches the caller through parse.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiLoginOut extends AbsApi {

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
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
		return "habit/loginOut";
	}

	public class thisParser extends ApiParser {

		/**
		 * DATA, when present and not null, is parsed only as a JSON object. A malformed value is
		 * printed by the catch, and the same blank Habit is still returned.
		 */
		public Object parse(String responseString) {
			super.parse(responseString);
			Habit habit = new Habit();
			try {
				if (jo.has(DATA)) {
					String strData = getString(DATA);
					if (strData == null || strData.equals("null")) {
						return habit;
					}
					JSONObject object = new JSONObject(strData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return habit;
		}
	}

	@Override
	public JSONObject getParamsJson() {
		// No JSON body is built; the request fields come only from getParams.
		return null;
	}

	@Override
	public boolean isJsonPost() {
		return false;
	}

}
