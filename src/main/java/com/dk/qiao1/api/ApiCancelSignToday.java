/*
 * Describes the POST to habit/cancelSign that cancels today's sign-in for one habit of the stored
 * user. getParams sends the stored user id and token and the habit id. thisParser parses data when
 * present but copies nothing from it, so the returned Habit has no fields set in every case.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 今日取消签到
 *
 */
public class ApiCancelSignToday extends AbsApi {
	private Context context;
	private int habitId;

	public ApiCancelSignToday(Context context, int habitId) {
		super();
		this.context = context;
		this.habitId = habitId;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		// The id and token come from HabitSharedPre when getParams is called, not when the object
		// is built.
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("habitId", "" + habitId);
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
			Habit m = new Habit();
			try {
				if (jo.has(DATA)) {
					String data_jo_str = getString(DATA);
					if (data_jo_str == null || data_jo_str.equals("null")) {
						return m;
					}
					// A malformed data value throws here; the exception is printed and the same
					// empty Habit is returned.
					JSONObject data_jo = new JSONObject(data_jo_str);
					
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
		return "habit/cancelSign";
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
