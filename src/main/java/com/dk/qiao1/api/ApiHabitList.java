/*
 * Fetches the user's habit list and updates local state from the reply. getParams posts the stored
 * userId and token to habit/3HabitList. thisParser.parse saves the raw response, the vip flag and
 * exp into HabitSharedPre. It then maps each element of the list array inside the DATA object to a
 * Habit through parseModel, including its signList of timestamps as CalendarDay entries. Parse
 * failures are printed, and the list built so far is returned.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiHabitList extends AbsApi {
	private Context context;

	public ApiHabitList(Context context) {
		this.context = context;
	}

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
		return "habit/3HabitList";
	}

	public class thisParser extends ApiParser {

		public Object parse(String responseString) {
			super.parse(responseString);
			List<Habit> list = new ArrayList<Habit>();
			try {
				if (jo.has(DATA)) {
					list = new ArrayList<Habit>();
					String strData = getString(DATA);
					// A missing or null DATA returns the empty list before anything is written to
					// HabitSharedPre, so values stored by an earlier call are kept.
					if (strData == null || strData.equals("null")) {
						return list;
					}
					// The whole raw response is cached, not just DATA. It is written before DATA
					// is parsed as an object, so a reply that then fails to parse is still cached.
					HabitSharedPre.instance().setString("last_habit_list_cache",
							responseString);
					JSONObject object = new JSONObject(strData);
					// isVip and exp are stored before the list is read, so they are updated even
					// if a later element fails.
					boolean isVIP= getBooleanByJSONObject(object, "vip");
					HabitSharedPre.instance().setBoolean("isVip",isVIP);
					int exp = getIntByJSONObject(object, "exp");
					HabitSharedPre.instance().setInt("exp", exp);
					String list_string = getStringByJSONObject(object, "list");
					JSONArray ja = new JSONArray(list_string);
					int length = ja.length();
					for (int i = 0; i < length; i++) {
						// parseModel swallows its own errors, so a bad field affects only that
						// Habit. An element that is not a JSON object makes the cast throw, which
						// ends the loop and keeps the habits parsed before it.
						list.add(parseModel((JSONObject) ja.get(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		/**
		 * Builds one Habit from a list element, reading the fields in one try block in order. A
		 * throw on any field leaves the later fields and the sign list unset, but the Habit is
		 * still returned and added.
		 */
		private Habit parseModel(JSONObject object) {
			Habit habit = new Habit();
			try {
				habit.setHabitId(getIntByJSONObject(object, "habitId"));
				habit.setName(getStringByJSONObject(object, "habitName"));
				habit.setStartTime(getLongByJSONObject(object, "startTime"));
				habit.setEndTime(getLongByJSONObject(object, "endTime"));
				habit.setState(getIntByJSONObject(object, "state"));
				habit.setRechargeId(getIntByJSONObject(object, "rechargeId"));
				habit.setRechargeSucceed(getBooleanByJSONObject(object,
						"rechargeSucceed"));
				habit.setRefund(getBooleanByJSONObject(object, "refund"));
				habit.setRefundTime(getLongByJSONObject(object, "refundTime"));
				habit.setRefundChannel(getStringByJSONObject(object,
						"refundChannel"));
				habit.setDepositTotal(getIntByJSONObject(object,
						"depositTotal"));
				habit.setTodaySignAdd(getIntByJSONObject(object,
						"todaySignAdd"));
				habit.setLimitStartTime(getLongByJSONObject(object,
						"limitStartTime"));
				habit.setLimitEndTime(getLongByJSONObject(object,
						"limitEndTime"));
				habit.setLastSetLimitTime(getLongByJSONObject(object,
						"lastSetLimitTime"));
				habit.setBackImage(getIntByJSONObject(object, "backImage"));
				habit.setHabitIcon(getStringByJSONObject(object,
						"habitIcon"));
				habit.setAimSignDay(getIntByJSONObject(object, "aimSignDay"));
				habit.setScopeSignDay(getIntByJSONObject(object,
						"scopeSignDay"));
				habit.setCardBackType(getLongByJSONObject(object, "cardBackType"));
				habit.setCardBackValue(getStringByJSONObject(object, "cardBackValue"));
				
				List<CalendarDay> sl=new ArrayList<CalendarDay>();
				String str_sl = getStringByJSONObject(object,"signList");
				JSONArray sla = new JSONArray(str_sl);
				int sl_length = sla.length();
				for (int i =0;i<sl_length;i++){
					// Each signList element must be a Long, or this cast throws. The habit then
					// keeps every field set above but gets no sign list.
					long day = (Long) sla.get(i);
					CalendarDay day_class = new CalendarDay(new Date(day));
					sl.add(day_class);
				}
				habit.setSignList(sl);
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
