/*
 * Describes the POST to habit/alipay that asks the server for an Alipay payment for a habit.
 * getParams sends the stored user id and token, the type, the habit id, the channel and
 * rechargeFrom. thisParser extracts the response string from the data object.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 支付宝支付
 * 
 */
public class ApiAliPay extends AbsApi {
	private Context context;
	private int type;
	private int habitId;
	/**
	 * Stays 0 when the three-argument constructor is used, so getParams then sends "0".
	 */
	private int rechargeFrom;

	public ApiAliPay(Context context, int type, int habitId) {
		super();
		this.context = context;
		this.type = type;
		this.habitId = habitId;
	}
	
	public ApiAliPay(Context context, int type, int habitId, int rechargeFrom) {
		super();
		this.context = context;
		this.type = type;
		this.habitId = habitId;
		this.rechargeFrom = rechargeFrom;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("type", "" + type);
		params.add("habitId", "" + habitId);
		params.add("channel", Util.getTDChannel(context));
		params.add("rechargeFrom", "" + rechargeFrom);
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
			// Starts as the empty string. That value is returned when data is absent, is the text
			// null, or fails to parse, so a caller can test for empty to detect those cases.
			String m = "";
			try {
				if (jo.has(DATA)) {
					String data_jo_str = getString(DATA);
					if (data_jo_str == null || data_jo_str.equals("null")) {
						return m;
					}
					JSONObject data_jo = new JSONObject(data_jo_str);
					m = getStringByJSONObject(data_jo, "response");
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
		return "habit/alipay";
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
