/*
 * Posts a like for one feature, sending the featureId given to the constructor with the stored
 * userId and token to habit/likeNewFeature. Its parser reads nothing from the reply and returns an
 * empty string in every case.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiLikeFeature extends AbsApi {

	int featureId;

	public ApiLikeFeature(int featureId) {
		this.featureId = featureId;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		params.add("token", HabitSharedPre.instance().getString("token"));
		// featureId is fixed when the object is built and is sent as decimal text.
		params.add("featureId", featureId + "");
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
		return "habit/likeNewFeature";
	}

	public class thisParser extends ApiParser {

		/**
		 * Only super.parse handles the response text. Every path, including a missing or null DATA
		 * and a caught exception, returns the empty string.
		 */
		public Object parse(String responseString) {
			super.parse(responseString);
			String resStr = "";
			try {
				if (jo.has(DATA)) {
					String strData = getString(DATA);
					if (strData == null || strData.equals("null")) {
						return resStr;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resStr;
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
