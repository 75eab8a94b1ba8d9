/*
 * Describes the POST to habit/add that creates a habit for the stored user from a name, an icon
 * URL and two sign-day values passed as strings. thisParser maps the returned data object onto a
 * Habit. It then turns signList, an array of millisecond timestamps, into CalendarDay entries. The
 * request parameters and the parser share no state, and each parse starts from a fresh Habit.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加习惯
 *
 */
public class ApiAddHabit extends AbsApi {
	private Context context;
	private String name;
	private String iconUrl;
	private String aimSignDay;
	private String scopeSignDay;
	
	public ApiAddHabit(Context context, String name, String iconUrl,
			String aimSignDay, String scopeSignDay) {
		super();
		this.context = context;
		this.name = name;
		this.iconUrl = iconUrl;
		this.aimSignDay = aimSignDay;
		this.scopeSignDay = scopeSignDay;
	}




	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", "" + HabitSharedPre.instance().getInt("userId"));
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("habitName", name);
		params.add("iconUrl", iconUrl);
		// aimSignDay and scopeSignDay are sent exactly as given, with no number check here, even
		// though the parser reads them back as ints.
		params.add("aimSignDay", aimSignDay);
		params.add("scopeSignDay", scopeSignDay);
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
					// No payload, or the text null, returns a fresh Habit with nothing set.
					if (data_jo_str == null || data_jo_str.equals("null")) {
						return m;
					}
					JSONObject data_jo = new JSONObject(data_jo_str);
					m.setHabitId(getIntByJSONObject(data_jo, "habitId"));
					m.setName(getStringByJSONObject(data_jo, "habitName"));
					m.setStartTime(getLongByJSONObject(data_jo, "startTime"));
					m.setEndTime(getLongByJSONObject(data_jo, "endTime"));
					m.setState(getIntByJSONObject(data_jo, "state"));
					m.setRechargeId(getIntByJSONObject(data_jo, "rechargeId"));
					m.setRechargeSucceed(getBooleanByJSONObject(data_jo, "rechargeSucceed"));
					m.setRefund(getBooleanByJSONObject(data_jo, "refund"));
					m.setRefundTime(getLongByJSONObject(data_jo, "refundTime"));
					m.setRefundChannel(getStringByJSONObject(data_jo, "refundChannel"));
					m.setDepositTotal(getIntByJSONObject(data_jo, "depositTotal"));
					m.setTodaySignAdd(getIntByJSONObject(data_jo, "todaySignAdd"));
					m.setLimitStartTime(getLongByJSONObject(data_jo, "limitStartTime"));
					m.setLimitEndTime(getLongByJSONObject(data_jo, "limitEndTime"));
					m.setLastSetLimitTime(getLongByJSONObject(data_jo, "lastSetLimitTime"));
					m.setBackImage(getIntByJSONObject(data_jo, "backImage"));
					m.setHabitIcon(getStringByJSONObject(data_jo, "habitIcon"));
					m.setAimSignDay(getIntByJSONObject(data_jo, "aimSignDay"));
					m.setScopeSignDay(getIntByJSONObject(data_jo, "scopeSignDay"));
					// cardBackType is read as a long, unlike the int fields around it.
					m.setCardBackType(getLongByJSONObject(data_jo, "cardBackType"));
					m.setCardBackValue(getStringByJSONObject(data_jo, "cardBackValue"));
					// signList arrives nested in data; it is fetched as text and reparsed as a
					// JSONArray, so a missing or non-array value throws into the catch.
					String signListStr = getStringByJSONObject(data_jo, "signList");
					ArrayList<CalendarDay> list = new ArrayList<CalendarDay>();
					JSONArray arr = new JSONArray(signListStr);
					int l = arr.length();
					for(int i = 0; i < l; i++){
						// Each element is cast to Long and used as epoch milliseconds, so a value
						// of 86400000 is one day past the epoch. An element that is not a Long
						// throws and ends the loop.
						long time = (Long) arr.get(i);
						list.add(new CalendarDay(new Date(time)));
					}
					// Reached only after every element converts; a failure anywhere in the loop
					// skips this call, and the Habit gets no sign list from this response.
					m.setSignList(list);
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
		return "habit/add";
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
