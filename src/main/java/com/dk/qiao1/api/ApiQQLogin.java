/*
 * Logs in with a QQ openid, nickname and head image by POST, together with the device id, model
 * and channel. The parser works like the phone login parser: after ApiParser sets ret and message,
 * it copies the data object's fields into a new User. It returns an empty User when data is
 * missing or a JSON null.
 */
package com.dk.qiao1.api;

import android.content.Context;
import android.os.Build;

import com.dk.qiao1.model.User;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiQQLogin extends AbsApi {
	private Context context;
	private String openid;
	private String nickname;
	private String userHead;
	public ApiQQLogin(Context context, String openid,String nickname,String userHead) {
		super();
		this.context=context;
		this.openid=openid;
		this.nickname=nickname;
		this.userHead=userHead;
	}
	
	@Override
	public RequestParams getParams() {
		// Unlike the token-based requests, this one sends no stored userId or token; the identity
		// comes from openid.
		RequestParams params = new RequestParams();
		params.add("deviceId", Util.getDeviceId(context));
		params.add("deviceType", Build.MODEL);
		params.add("channel", Util.getTDChannel(context));
		params.add("openid", openid);
		params.add("nickname", nickname);
		params.add("userHead", userHead);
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
		return "habit/loginByQQ";
	}
	
	@Override
	public boolean isJsonPost() {
		return false;
	}
	
	@Override
	public JSONObject getParamsJson() {
		return null;
	}



	public class thisParser extends ApiParser {
		@Override
		public Object parse(String json) {
			super.parse(json);
			User user = new User();
			try {
				if (jo.has(DATA)) {
					String jsonStr = getString(DATA);
					// The string "null" is what getString gives back for a JSON null payload.
					if(jsonStr == null || jsonStr.equals("null")) {
						return user;
					}else{
						JSONObject userjo=new JSONObject(jsonStr);
						// Fields are copied with defaults for absent keys. Unlike the phone login
						// parser, this one does not read weChatId and does not write createTime to
						// HabitSharedPre.
						user.setUserId(getIntByJSONObject(userjo,"userId"));
						user.setDeviceId(getStringByJSONObject(userjo,"deviceId"));
						user.setDeviceType(getStringByJSONObject(userjo,"deviceType"));
						user.setCreateTime(getLongByJSONObject(userjo,"createTime"));
						user.setUserName(getStringByJSONObject(userjo,"userName"));
						user.setHead(getStringByJSONObject(userjo,"head"));
						user.setVip(getBooleanByJSONObject(userjo,"vip"));
						user.setVipDeadTime(getLongByJSONObject(userjo,"vipDeadTime"));
						user.setLastSync(getLongByJSONObject(userjo,"lastSync"));
						user.setToken(getStringByJSONObject(userjo,"token"));
						user.setPhoneNumber(getStringByJSONObject(userjo,"phoneNumber"));
						user.setExp(getIntByJSONObject(userjo,"exp"));
						user.setTodayTotalAdd(getIntByJSONObject(userjo,"todayTotalAdd"));
						user.setTodayTotalAddTime(getLongByJSONObject(userjo,"todayTotalAddTime"));
						user.setLevel(getIntByJSONObject(userjo,"level"));
						user.setLevelName(getStringByJSONObject(userjo,"levelName"));
						user.setUserAccount(getStringByJSONObject(userjo,"userAccount"));
						
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

	}

}
