/*
 * Checks the server for an app update by sending the stored userId and the installed version code.
 * The reply is read into an Update holding version code, name, text and download URL. The request
 * sends no token, unlike the other user calls.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Update;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiGetUpdate extends AbsApi {

	/**
	 * Held only so that getParams can read the installed version code when the request is built.
	 */
	Context context;
	
	public ApiGetUpdate(Context context) {
		this.context = context;
	}

	@Override
	public com.loopj.android.http.RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId",HabitSharedPre.instance().getInt("userId")+"");
		// The local version code is sent so the server can compare it with its latest release.
		params.add("versionCode",Util.getVersionCode(context)+"");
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
		return "habit/getUpdate";
	}


	public class thisParser extends ApiParser{
		@Override
		public Object parse(String result) {
			super.parse(result);
			// Returned with default fields when data is missing, "null" or fails to parse.
			Update model = new Update();
			try {
				if(jo.has(DATA)){
					String joString = getString(DATA);
					if(joString!=null&&!joString.equals("null")){
						JSONObject jo_data = new JSONObject(joString);

						model.setVersionCode(getIntByJSONObject(jo_data,"versionCode"));
						model.setVersionName(getStringByJSONObject(jo_data,"versionName"));
						model.setVersionText(getStringByJSONObject(jo_data,"versionText"));
						model.setDownloadUrl(getStringByJSONObject(jo_data,"downloadUrl"));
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
