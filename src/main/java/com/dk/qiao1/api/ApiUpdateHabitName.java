/*
 * Changes a habit's name and icon through habit/updateHabitName. It sends the stored user id and
 * token with habitName, iconUrl and habitId as form fields, and parses the updated habit from the
 * reply. The parser copies the same Habit fields as the limit-time request, then rebuilds the sign
 * list from an array of millisecond timestamps. Missing or "null" DATA yields an empty Habit, and
 * an error partway yields the fields set so far.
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

public class ApiUpdateHabitName extends AbsApi {

    private String name;
    private String iconUrl;
    private int habitId;

    /**
     * Arguments come in the order iconUrl, name, habitId, which differs from the order the fields
     * are declared, so callers must pass the icon URL first.
     */
    public ApiUpdateHabitName(String iconUrl,String name,int habitId) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.habitId = habitId;
    }

    @Override
    public RequestParams getParams() {

        RequestParams requestParams = new RequestParams();
        requestParams.add("userId", HabitSharedPre.instance().getInt("userId")+"");
        requestParams.add("token", HabitSharedPre.instance().getString("token"));
        // The name is sent under the key habitName, the same key the parser reads back from the
        // reply.
        requestParams.add("habitName", name);
        requestParams.add("iconUrl", iconUrl);
        // habitId goes out as its decimal text, e.g. 7 becomes "7".
        requestParams.add("habitId", habitId+"");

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
        return "habit/updateHabitName";
    }

    @Override
    public JSONObject getParamsJson() {
        return null;
    }

    @Override
    public boolean isJsonPost() {
        return false;
    }

    public class thisParser extends ApiParser {
        @Override
        public Object parse(String str) {
            // Must run before the jo check below, which depends on the reply text.
            super.parse(str);
            Habit habit = new Habit();
            try {
                if (jo.has(DATA)) {
                    String dataStr = getString(DATA);
                    // Null or the literal text "null" ends parsing early with an unfilled Habit.
                    if (dataStr == null || dataStr.equals("null")) {
                        return habit;
                    }
                    // Fields below are read from this freshly parsed object. Text that is not a
                    // JSON object throws and leaves the Habit empty.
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

                    // The signList string is parsed as a JSON array. Each entry is cast to Long
                    // and used as epoch milliseconds, e.g. 1500000000000 becomes new
                    // Date(1500000000000L) inside a CalendarDay.
                    ArrayList<CalendarDay> calendarDays = new ArrayList<>();
                    String signListStr = getStringByJSONObject(data, "signList");
                    JSONArray signArr = new JSONArray(signListStr);
                    int len = signArr.length();
                    for (int i = 0; i < len; i++) {
                        Long day = (Long) signArr.get(i);
                        CalendarDay calendarDay = new CalendarDay(new Date(day.longValue()));
                        calendarDays.add(calendarDay);
                    }
                    // Because the sign list is assigned only after the loop, a throw inside the
                    // loop leaves every earlier field set but no sign list.
                    habit.setSignList(calendarDays);
                }
            } catch (Exception e) {
                // The exception is printed and the Habit is returned as far as it was filled.
                e.printStackTrace();
            }
            return habit;
        }
    }

}
