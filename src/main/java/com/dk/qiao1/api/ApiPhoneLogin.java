/*
 * Logs in with a phone number and code by POST, and sends the device id, device model and channel
 * alongside. The parser lets ApiParser set ret and message. When data holds an object, it copies
 * that object's fields into a new User and stores createTime in HabitSharedPre along the way. A
 * missing or null data yields an empty User. A data string that is not a JSON object stops at the
 * catch, and the User stays empty.
 */
package com.dk.qiao1.api;

import android.content.Context;
import android.os.Build;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.User;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiPhoneLogin extends AbsApi {
	private Context context;
	private String phoneNumber;
	private String code;
	public ApiPhoneLogin(Context context,String phoneNumber,String code) {
		super();
		this.context=context;
		this.phoneNumber=phoneNumber;
		this.code=code;
	}
	
	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("phoneNumber", phoneNumber);
		params.add("code", code);
		
		params.add("deviceId", Util.getDeviceId(context));
		params.add("deviceType", Build.MODEL);
		params.add("channel", Util.getTDChannel(context));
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
		return "habit/loginByPhoneNumber";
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
					// getString turns a JSON null into the text "null", so both checks are needed
					// to treat an absent payload as an empty User.
					if(jsonStr == null || jsonStr.equals("null")) {
						return user;
					}else{
						JSONObject userjo=new JSONObject(jsonStr);
						user.setUserId(getIntByJSONObject(userjo,"userId"));
						user.setDeviceId(getStringByJSONObject(userjo,"deviceId"));
						user.setDeviceType(getStringByJSONObject(userjo,"deviceType"));
						user.setCreateTime(getLongByJSONObject(userjo,"createTime"));
						// This is written to shared preferences during parsing, before the
						// remaining fields are read. Parsing does not check ret, so the store
						// happens whenever data holds an object.
						HabitSharedPre.instance().setLong("createTime",user.getCreateTime());
						user.setWeChatId(getStringByJSONObject(userjo,"weChatId"));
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
