/*
 * Asks the server by POST to set a habit's back image, and sends the habit id and chosen index
 * with the stored userId and token. The parser lets ApiParser set ret and message, then copies the
 * returned habit object from data into a new Habit field by field, with defaults for absent keys.
 * It also turns each signList number into a CalendarDay. A missing or JSON-null data returns an
 * empty Habit, and an exception part-way leaves only the fields set before it.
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

public class ApiSetHabitBackImage extends AbsApi {
	private Context context;
	private int habitId;
	private int index;
	public ApiSetHabitBackImage(Context context,int habitId,int index) {
		super();
		this.context=context;
		this.habitId=habitId;
		this.index=index;
	}

	@Override
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.add("userId", HabitSharedPre.instance().getInt("userId")+"");
		params.add("token", HabitSharedPre.instance().getString("token"));
		
		params.add("habitId", habitId+"");
		// index is sent as its decimal text, so index 3 becomes "3".
		params.add("index", index+"");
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
		return "habit/setHabitBackImage";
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
			Habit habit = new Habit();
			try {
				if (jo.has(DATA)) {
					String jsonStr = getString(DATA);
					// getString returns "null" for a JSON null payload, so the text comparison
					// catches that case.
					if(jsonStr == null || jsonStr.equals("null")) {
						return habit;
					}else{
						// The returned object uses the same keys as the lost-habit list entries,
						// so a renamed key has to change in both parsers.
						JSONObject userjo=new JSONObject(jsonStr);
						habit.setHabitId(getIntByJSONObject(userjo,"habitId"));
						habit.setName(getStringByJSONObject(userjo,"habitName"));
						habit.setStartTime(getLongByJSONObject(userjo,"startTime"));
						habit.setEndTime(getLongByJSONObject(userjo,"endTime"));
						habit.setState(getIntByJSONObject(userjo,"state"));
						habit.setRechargeId(getIntByJSONObject(userjo,"rechargeId"));
						habit.setRechargeSucceed(getBooleanByJSONObject(userjo,"rechargeSucceed"));
						habit.setRefund(getBooleanByJSONObject(userjo,"refund"));
						habit.setRefundTime(getLongByJSONObject(userjo,"refundTime"));
						habit.setRefundChannel(getStringByJSONObject(userjo,"refundChannel"));
						habit.setDepositTotal(getIntByJSONObject(userjo,"depositTotal"));
						habit.setTodaySignAdd(getIntByJSONObject(userjo,"todaySignAdd"));
						habit.setLimitStartTime(getLongByJSONObject(userjo,"limitStartTime"));
						habit.setLimitEndTime(getLongByJSONObject(userjo,"limitEndTime"));
						habit.setLastSetLimitTime(getLongByJSONObject(userjo,"lastSetLimitTime"));
						habit.setBackImage(getIntByJSONObject(userjo,"backImage"));
						habit.setHabitIcon(getStringByJSONObject(userjo,"habitIcon"));
						habit.setAimSignDay(getIntByJSONObject(userjo,"aimSignDay"));
						habit.setScopeSignDay(getIntByJSONObject(userjo,"scopeSignDay"));
						habit.setCardBackType(getLongByJSONObject(userjo,"cardBackType"));
						habit.setCardBackValue(getStringByJSONObject(userjo,"cardBackValue"));
						// Each signList number becomes one CalendarDay through a millisecond Date,
						// so a list of two numbers gives two days. The list is set on the habit
						// only after the whole loop succeeds.
						ArrayList<CalendarDay> signList=new ArrayList<CalendarDay>();
						String signListJsonStr=getStringByJSONObject(userjo,"signList");
						JSONArray signArr = new JSONArray(signListJsonStr);
					    int count = signArr.length();
					    for(int i=0; i < count; i++) {
					    	Long longDay=(Long) signArr.get(i);
							signList.add(new CalendarDay(new Date(longDay)));
					    }
					    habit.setSignList(signList);
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return habit;
		}

	}

}
