/*
 * Requests the signed-in user's lost-habit list by POST and turns the reply into a list of Habit
 * objects. getParams reads the stored userId and token at call time. The inner parser first lets
 * ApiParser load the reply into jo, then walks data.list and builds one Habit per element with
 * parseModel, which also turns each signList number into a CalendarDay. Missing fields become 0,
 * false or null through the ApiParser getters, and an exception stops parsing but still returns
 * what was built.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiLostHabitList extends AbsApi {
	
	public ApiLostHabitList() {
		super();
	}
	
	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		// The int is concatenated with an empty string to get its decimal text, so a stored 42 is
		// sent as "42".
		params.add("userId", HabitSharedPre.instance().getInt("userId")+"");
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
		return "habit/LostHabitList";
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
			// Must run first: it sets jo, ret and message, which the checks below and the caller
			// read.
			super.parse(json);
			List<Habit> list = new ArrayList<Habit>();
			try {
				// A reply without data yields an empty list rather than null, so callers can
				// iterate without a null check.
				if (!jo.has(DATA)) {
					return list;
				}
				list=new ArrayList<Habit>();
				// data and then its list are read back as text and re-parsed, so they must hold
				// JSON object and array text. A failure here or inside the loop lands in the catch
				// and returns the habits added before it.
				JSONObject jsonObject=new JSONObject(getString(DATA));
				String listJsonStr=getStringByJSONObject(jsonObject,"list");
				JSONArray habitArr = new JSONArray(listJsonStr);
			    int count = habitArr.length();
			    for(int i=0; i < count; i++) {
			    	JSONObject c = (JSONObject) habitArr.get(i);
					Habit habit = parseModel(c);
					list.add(habit);
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		private Habit parseModel(JSONObject db) {
			Habit habit=new Habit();
			try {
				habit.setHabitId(getIntByJSONObject(db,"habitId"));
				habit.setName(getStringByJSONObject(db,"habitName"));
				habit.setStartTime(getLongByJSONObject(db,"startTime"));
				habit.setEndTime(getLongByJSONObject(db,"endTime"));
				habit.setState(getIntByJSONObject(db,"state"));
				habit.setRechargeId(getIntByJSONObject(db,"rechargeId"));
				habit.setRechargeSucceed(getBooleanByJSONObject(db,"rechargeSucceed"));
				habit.setRefund(getBooleanByJSONObject(db,"refund"));
				habit.setRefundTime(getLongByJSONObject(db,"refundTime"));
				habit.setRefundChannel(getStringByJSONObject(db,"refundChannel"));
				habit.setDepositTotal(getIntByJSONObject(db,"depositTotal"));
				habit.setTodaySignAdd(getIntByJSONObject(db,"todaySignAdd"));
				habit.setLimitStartTime(getLongByJSONObject(db,"limitStartTime"));
				habit.setLimitEndTime(getLongByJSONObject(db,"limitEndTime"));
				habit.setLastSetLimitTime(getLongByJSONObject(db,"lastSetLimitTime"));
				habit.setBackImage(getIntByJSONObject(db,"backImage"));
				habit.setHabitIcon(getStringByJSONObject(db,"habitIcon"));
				habit.setAimSignDay(getIntByJSONObject(db,"aimSignDay"));
				habit.setScopeSignDay(getIntByJSONObject(db,"scopeSignDay"));
				habit.setCardBackType(getLongByJSONObject(db,"cardBackType"));
				habit.setCardBackValue(getStringByJSONObject(db,"cardBackValue"));
				// Each signList number is taken as a millisecond timestamp and becomes one
				// CalendarDay, so three numbers give three days. If the key is absent, building
				// the array fails and the catch leaves the habit with the fields set so far but no
				// sign list.
				ArrayList<CalendarDay> signList=new ArrayList<CalendarDay>();
				String signListJsonStr=getStringByJSONObject(db,"signList");
				JSONArray signArr = new JSONArray(signListJsonStr);
			    int count = signArr.length();
			    for(int i=0; i < count; i++) {
			    	Long longDay=(Long) signArr.get(i);
					signList.add(new CalendarDay(new Date(longDay)));
			    }
			    habit.setSignList(signList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return habit;
		}

	}

}
