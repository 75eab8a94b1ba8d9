/*
 * Signs in a habit for today and returns the habit as it stands afterwards. The constructor fixes
 * habitId and continueDays, which getParams posts with the stored userId and token to habit/sign.
 * thisParser.parse builds a Habit field by field from the DATA object and turns its signList of
 * millisecond timestamps into CalendarDay entries. It returns a blank Habit when DATA is missing
 * or null, and a partly filled one if a read throws.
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

public class ApiHabitSignToday extends AbsApi {
	private int habitId;
	private int continueDays;
	private Context context;

	public ApiHabitSignToday(Context context, int habitId, int continueDays) {
		this.context = context;
		this.habitId = habitId;
		this.continueDays = continueDays;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId") + "");
		params.add("token", HabitSharedPre.instance().getString("token"));
		params.add("habitId", habitId + "");
		// continueDays is sent exactly as supplied, as decimal text; for example, 7 is sent as
		// "7". Nothing here checks its range.
		params.add("continueDays", continueDays + "");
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
		return "habit/sign";
	}

	public class thisParser extends ApiParser {

		public Object parse(String responseString) {
			super.parse(responseString);
			Habit habit = new Habit();
			try {
				if (jo.has(DATA)) {
					String strData = getString(DATA);
					// A null DATA, or DATA with the text "null", returns the blank Habit before
					// any JSONObject is built from it.
					if (strData == null || strData.equals("null")) {
						return habit;
					}
					JSONObject object = new JSONObject(strData);
					// The fields are filled in one try block in this order. If a read throws, the
					// earlier fields stay set, the later ones and the sign list do not, and that
					// Habit is still returned.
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
					habit.setHabitIcon(getStringByJSONObject(object,"habitIcon"));
					habit.setAimSignDay(getIntByJSONObject(object,"aimSignDay"));
					habit.setScopeSignDay(getIntByJSONObject(object, "scopeSignDay"));
					habit.setCardBackType(getLongByJSONObject(object, "cardBackType"));
					habit.setCardBackValue(getStringByJSONObject(object, "cardBackValue"));
					
					// The sign list is built in full before being set, so the habit gets either
					// every converted day or no sign list at all.
					List<CalendarDay> sl=new ArrayList<CalendarDay>();
					String str_sl = getStringByJSONObject(object,"signList");
					JSONArray sla = new JSONArray(str_sl);
					int sl_length = sla.length();
					for (int i =0;i<sl_length;i++){
						// The cast requires each element to be a Long. Any other element type
						// throws, and the catch below then skips setSignList.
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
