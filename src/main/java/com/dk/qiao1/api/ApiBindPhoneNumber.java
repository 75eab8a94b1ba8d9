/*
 * Describes the POST to habit/bindPhoneNumber that sends a phone number and a code together with
 * the stored user id and token. thisParser returns the phoneNumber string found in the response's
 * data object.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 绑定手机号
 * 
 */
public class ApiBindPhoneNumber extends AbsApi {
	private String phoneNumber;
	private String code;
	/**
	 * Both values are sent exactly as passed, with no format check in this class.
	 */
	public ApiBindPhoneNumber(String phoneNumber, String code) {
		super();
		this.phoneNumber = phoneNumber;
		this.code = code;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("phoneNumber", phoneNumber);
		params.add("code", code);
		return params;
	}

	@Override
	public ApiParser getParser() {
		return new thisParser();
	}

	/**
	 * 解析类
	 */
	public class thisParser extends ApiParser {
		@Override
		public Object parse(String json) {
			super.parse(json);
			// The empty string is the result when data is missing, is the text null, or fails to
			// parse before the field is read.
			String m = "";
			try {
				if (jo.has(DATA)) {
					String data_jo_str = getString(DATA);
					if (data_jo_str == null || data_jo_str.equals("null")) {
						return m;
					}
					JSONObject data_jo = new JSONObject(data_jo_str);
					m = getStringByJSONObject(data_jo, "phoneNumber");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return m;
		}
	}

	/**
	 * 网络访问需要
	 */
	@Override
	public String getKeyUrl() {
		return "habit/bindPhoneNumber";
	}

	@Override
	public HttpType getHttpType() {
		return HttpType.POST;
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
