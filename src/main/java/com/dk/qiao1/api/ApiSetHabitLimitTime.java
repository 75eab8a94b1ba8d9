/*
 * Sends a form POST to habit/setHabitLimitTime carrying the stored user id and token, a habit id
 * and a limit start and end value, then turns the reply into a Habit. getParams, getHttpType,
 * getKeyUrl, getParamsJson and isJsonPost together describe the request: POST, no JSON body, with
 * the parameters coming from getParams. The inner parser reads the jo field that super.parse works
 * on. It copies the DATA object's fields into a new Habit and rebuilds its sign list as
 * CalendarDay values.
 */
package com.dk.qiao1.api;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSetHabitLimitTime extends  AbsApi {

    /**
     * habitId, start and end are fixed by the constructor and sent as decimal strings, start under
     * limitStartTime and end under limitEndTime.
     */
    private   int habitId;
    private   long start;
    private long end;

    public ApiSetHabitLimitTime(int habitId,long start,long end) {
        this.habitId = habitId;
        this.start = start;
        this.end = end;
    }

    @Override
    public RequestParams getParams() {

        RequestParams requestParams = new RequestParams();
        // userId and token are read from HabitSharedPre each time getParams runs, so the request
        // carries the values stored at send time, not at construction.
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
        requestParams.add("habitId", habitId+"");
        // A long becomes text by concatenation, e.g. 1500000000000 is sent as "1500000000000".
        requestParams.add("limitStartTime", start+"");
        requestParams.add("limitEndTime", end+"");
        return requestParams;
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
        return "habit/setHabitLimitTime";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    /**
     * Non-static inner parser. It returns a Habit with no fields set when DATA is missing or holds
     * null or the text "null", and a partly filled Habit when a step throws.
     */
    public class thisParser extends ApiParser {
        @Override
        public Object parse(String str) {
            // Runs first so that jo, read on the following lines, reflects str.
            super.parse(str);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String dataStr = getString(DATA);
                    // A DATA value that is null or the literal text "null" ends parsing here with
                    // a Habit that has no fields set.
                    if (dataStr == null || dataStr.equals("null")) {
                        return habit;
                    }
                    // DATA is held as text and parsed again into an object, so every field below
                    // is read from this local data object rather than from jo.
                    JSONObject data = new JSONObject(dataStr);
                    habit.setHabitId(getIntByJSONObject(data, "habitId"));
                    habit.setName(getStringByJSONObject(data, "habitName"));
                    habit.setStartTime(getLongByJSONObject(data, "startTime"));
                    habit.setEndTime(getLongByJSONObject(data, "endTime"));
                    habit.setState(getIntByJSONObject(data, "state"));
                    habit.setRechargeId(getIntByJSONObject(data, "rechargeId"));
                    habit.setRechargeSucceed(getBooleanByJSONObject(data, "rechargeSucceed"));

                    habit.setRefund(getBooleanByJSONObject(data, "refund"));
                    habit.setRefundTime(getLongByJSONObject(data, "refundTime"));
                    habit.setRefundChannel(getStringByJSONObject(data, "refundChannel"));
                    habit.setDepositTotal(getIntByJSONObject(data, "depositTotal"));
                    habit.setDepositTotal(getIntByJSONObject(data, "depositTotal"));

                    habit.setTodaySignAdd(getIntByJSONObject(data, "todaySignAdd"));
                    habit.setLimitStartTime(getLongByJSONObject(data, "limitStartTime"));
                    habit.setLimitEndTime(getLongByJSONObject(data, "limitEndTime"));
                    habit.setLastSetLimitTime(getLongByJSONObject(data, "lastSetLimitTime"));
                    habit.setBackImage(getIntByJSONObject(data, "backImage"));

                    habit.setHabitIcon(getStringByJSONObject(data, "habitIcon"));

                    habit.setAimSignDay(getIntByJSONObject(data, "aimSignDay"));
                    habit.setScopeSignDay(getIntByJSONObject(data, "scopeSignDay"));
                    habit.setCardBackType(getLongByJSONObject(data, "cardBackType"));
                    habit.setCardBackValue(getStringByJSONObject(data, "cardBackValue"));

                    // signList is read as a string and parsed as a JSON array. Each entry is cast
                    // to Long and taken as epoch milliseconds, e.g. 1500000000000 becomes new
                    // Date(1500000000000L) wrapped in a CalendarDay.
                    ArrayList<CalendarDay> calendarDays = new ArrayList<>();
                    String signListStr = getStringByJSONObject(data, "signList");
                    JSONArray signArr = new JSONArray(signListStr);
                    int len = signArr.length();
                    for (int i = 0; i < len; i++) {
                        Long day = (Long) signArr.get(i);
                        CalendarDay calendarDay = new CalendarDay(new Date(day.longValue()));
                        calendarDays.add(calendarDay);
                    }
                    // The sign list is set last, so an exception inside the loop leaves the Habit
                    // with the fields above but no sign list.
                    habit.setSignList(calendarDays);
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, and the Habit is still returned with
                // whatever fields were set before the failure.
                e.printStackTrace();
            }
            return habit;
        }
    }

}
