/*
 * Loads the full detail of one habit. The constructor stores a Context and the habitId, and
 * getParams posts the habitId with the stored userId and token to habit/detail. thisParser.parse
 * copies the fields of the DATA object onto a new Habit and converts its signList array of
 * millisecond timestamps into CalendarDay entries. parse always returns a Habit: blank when DATA
 * is missing or null, and partly filled when a read throws midway.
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

public class ApiHabitDetail extends AbsApi {
	private int habitId;
	private Context context;

	public ApiHabitDetail(Context context, int habitId) {
		this.context = context;
		this.habitId = habitId;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("habitId", habitId + "");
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
		return "habit/detail";
	}

	public class thisParser extends ApiParser {

		public Object parse(String responseString) {
			super.parse(responseString);
			Habit habit = new Habit();
			try {
				if (jo.has(DATA)) {
					String strData = getString(DATA);
					// DATA can come back as JSON null. A null result or the text "null" returns
					// the blank Habit early, which skips the exception and stack trace that the
					// JSONObject constructor would raise for it.
					if (strData == null || strData.equals("null")) {
						return habit;
					}
					JSONObject object = new JSONObject(strData);
					// The fields are set in one try block in this order. If any read throws, the
					// fields above it keep their values, and everything below it, including the
					// sign list, stays unset.
					habit.setHabitId(getIntByJSONObject(object, "habitId"));
					habit.setName(getStringByJSONObject(object, "habitName"));
					habit.setStartTime(getLongByJSONObject(object, "startTime"));
					habit.setEndTime(getLongByJSONObject(object, "endTime"));
					habit.setState(getIntByJSONObject(object, "state"));
					habit.setRechargeId(getIntByJSONObject(object, "rechargeId"));
					habit.setRechargeSucceed(getBooleanByJSONObject(object,
							"rechargeSucceed"));
					habit.setRefund(getBooleanByJSONObject(object, "refund"));
					habit.setRefundTime(getLongByJSONObject(object,
							"refundTime"));
					habit.setRefundChannel(getStringByJSONObject(object,
							"refundChannel"));
					habit.setDepositTotal(getIntByJSONObject(object, "depositTotal"));
					habit.setTodaySignAdd(getIntByJSONObject(object, "todaySignAdd"));
					habit.setLimitStartTime(getLongByJSONObject(object,
							"limitStartTime"));
					habit.setLimitEndTime(getLongByJSONObject(object,
							"limitEndTime"));
					habit.setLastSetLimitTime(getLongByJSONObject(object,
							"lastSetLimitTime"));
					habit.setBackImage(getIntByJSONObject(object, "backImage"));
					habit.setBackImage(getIntByJSONObject(object, "backImage"));
					habit.setHabitIcon(getStringByJSONObject(object,"habitIcon"));
					habit.setAimSignDay(getIntByJSONObject(object,"aimSignDay"));
					habit.setScopeSignDay(getIntByJSONObject(object, "scopeSignDay"));
					habit.setCardBackType(getLongByJSONObject(object, "cardBackType"));
					habit.setCardBackValue(getStringByJSONObject(object, "cardBackValue"));
					
					// signList holds epoch milliseconds. Each one is wrapped in a Date and then a
					// CalendarDay, keeping array order, and the finished list is set on the habit
					// only after every element converts.
					List<CalendarDay> sl = new ArrayList<CalendarDay>();
					String str_sl = getStringByJSONObject(object, "signList");
					JSONArray sla = new JSONArray(str_sl);
					int sl_length = sla.length();
					for (int i = 0; i < sl_length; i++) {
						// Each element must come out of the JSONArray as a Long. Any other type
						// makes the cast throw, and the catch below then leaves the sign list
						// unset.
						long day = (Long) sla.get(i);
						CalendarDay day_class = new CalendarDay(new Date(day));
						sl.add(day_class);
					}
					habit.setSignList(sl);
				}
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
