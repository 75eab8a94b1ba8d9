/*
 * Describes the account sign-up POST to habit/signUpAccount. Besides account and password,
 * getParams sends a device id from Util.getDeviceId, the device model from Build.MODEL and the
 * channel. thisParser maps the data object onto a User field by field. It reads the same fields as
 * the login parser but stores nothing in HabitSharedPre.
 */
package com.dk.qiao1.api;

import android.content.Context;
import android.os.Build;

import com.dk.qiao1.model.User;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 注册
 *
 */
public class ApiAccountSignUp extends AbsApi {
	private Context context;
	private String userAccount;
	private String userPassword;

	public ApiAccountSignUp(Context context, String userAccount,
			String userPassword) {
		super();
		this.context = context;
		this.userAccount = userAccount;
		this.userPassword = userPassword;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userAccount", userAccount);
		params.add("userPassword", userPassword);
		params.add("deviceId", Util.getDeviceId(context));
		// Build.MODEL is the Android platform's end-user-visible device model name.
		params.add("deviceType", Build.MODEL);
		params.add("channel", Util.getTDChannel(context));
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
			// The base parse must run before jo is consulted below.
			super.parse(json);
			User m = new User();
			try {
				if (jo.has(DATA)) {
					String data_jo_str = getString(DATA);
					// An absent payload, or the literal null, yields a User with no fields set.
					if (data_jo_str == null || data_jo_str.equals("null")) {
						return m;
					}
					// The data value is read back as a string and reparsed, so it must be JSON
					// object text. An array or scalar throws into the catch below.
					JSONObject data_jo = new JSONObject(data_jo_str);
					m.setUserId(getIntByJSONObject(data_jo, "userId"));
					m.setDeviceId(getStringByJSONObject(data_jo, "deviceId"));
					m.setDeviceType(getStringByJSONObject(data_jo, "deviceType"));
					m.setCreateTime(getLongByJSONObject(data_jo, "createTime"));
					m.setWeChatId(getStringByJSONObject(data_jo, "weChatId"));
					m.setUserName(getStringByJSONObject(data_jo, "userName"));
					m.setHead(getStringByJSONObject(data_jo, "head"));
					m.setVip(getBooleanByJSONObject(data_jo, "vip"));
					m.setVipDeadTime(getLongByJSONObject(data_jo, "vipDeadTime"));
					m.setLastSync(getLongByJSONObject(data_jo, "lastSync"));
					m.setToken(getStringByJSONObject(data_jo, "token"));
					m.setPhoneNumber(getStringByJSONObject(data_jo, "phoneNumber"));
					m.setExp(getIntByJSONObject(data_jo, "exp"));
					m.setTodayTotalAdd(getIntByJSONObject(data_jo, "todayTotalAdd"));
					m.setTodayTotalAddTime(getLongByJSONObject(data_jo, "todayTotalAddTime"));
					m.setLevel(getIntByJSONObject(data_jo, "level"));
					m.setLevelName(getStringByJSONObject(data_jo, "levelName"));
					m.setUserAccount(getStringByJSONObject(data_jo, "userAccount"));
				}
			} catch (Exception e) {
				// If any getter or the JSONObject constructor throws, fields already set stay and
				// the rest keep their initial values.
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
		return "habit/signUpAccount";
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
