/*
 * Fetches the stored user's ended habits with an authenticated form POST to habit/EndHabitList and
 * turns the reply into a list of Habit objects. parse reads the data payload as an object holding
 * a list array and hands each element to parseModel. parseModel copies the habit fields and
 * converts signList timestamps into CalendarDay values. Failures are caught at two levels:
 * parseModel catches per habit, so one bad field still keeps that habit in the list, and parse
 * catches the rest, so the caller always gets a list, possibly empty or partial.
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

public class ApiEndHabitList extends AbsApi {

    @Override
    public RequestParams getParams() {
        RequestParams p = new RequestParams();
        p.add("userId", HabitSharedPre.instance().getInt("userId") + "");
        p.add("token", HabitSharedPre.instance().getString("token"));
        return p;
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
        return "habit/EndHabitList";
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
        public Object parse(String src) {
            super.parse(src);
            // Starts empty so a reply with no data key yields an empty list instead of null.
            List<Habit> list = new ArrayList<Habit>();

            try {
                if (jo.has(DATA)) {
                    String s = getString(DATA);
                    list = new ArrayList<Habit>();
                    JSONObject jo2 = new JSONObject(s);
                    String s2 = getStringByJSONObject(jo2, "list");
                    JSONArray ja = new JSONArray(s2);
                    int len = ja.length();
                    // Items added before a failure stay in the result. With three elements where
                    // the second is not a JSON object, the cast throws and the list holds only the
                    // first habit.
                    for (int i = 0; i < len; i++) {
                        JSONObject jo3 = (JSONObject) ja.get(i);
                        Habit h = parseModel(jo3);
                        list.add(h);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Copies each field by its JSON key through the inherited typed getters. Order matters
         * only on failure: an exception stops the copying and leaves later fields unset, including
         * the sign list.
         */
        private Habit parseModel(JSONObject jo) {
            Habit h = new Habit();
            try {
                h.setHabitId(getIntByJSONObject(jo, "habitId"));
                h.setName(getStringByJSONObject(jo, "habitName"));
                h.setStartTime(getLongByJSONObject(jo, "startTime"));
                h.setEndTime(getLongByJSONObject(jo, "endTime"));
                h.setState(getIntByJSONObject(jo, "state"));
                h.setRechargeId(getIntByJSONObject(jo, "rechargeId"));
                h.setRechargeSucceed(getBooleanByJSONObject(jo, "rechargeSucceed"));
                h.setRefund(getBooleanByJSONObject(jo, "refund"));
                h.setRefundTime(getLongByJSONObject(jo, "refundTime"));
                h.setRefundChannel(getStringByJSONObject(jo, "refundChannel"));
                h.setDepositTotal(getIntByJSONObject(jo,"depositTotal"));
                h.setTodaySignAdd(getIntByJSONObject(jo,"todaySignAdd"));
                h.setLimitStartTime(getLongByJSONObject(jo,"limitStartTime"));
                h.setLimitEndTime(getLongByJSONObject(jo,"limitEndTime"));
                h.setLastSetLimitTime(getLongByJSONObject(jo,"lastSetLimitTime"));
                h.setBackImage(getIntByJSONObject(jo,"backImage"));
                h.setHabitIcon(getStringByJSONObject(jo,"habitIcon"));
                h.setAimSignDay(getIntByJSONObject(jo,"aimSignDay"));
                h.setScopeSignDay(getIntByJSONObject(jo,"scopeSignDay"));
                h.setCardBackType(getLongByJSONObject(jo,"cardBackType"));
                h.setCardBackValue(getStringByJSONObject(jo,"cardBackValue"));
                // Each signList entry is read as a millisecond timestamp and wrapped in a
                // CalendarDay. setSignList runs only after every entry converts, so one bad entry
                // leaves the habit without a sign list.
                ArrayList<CalendarDay> list = new ArrayList<CalendarDay>();
                String s2 = getStringByJSONObject(jo,"signList");
                JSONArray ja = new JSONArray(s2);
                int len = ja.length();
                for (int i = 0; i < len; i++) {
                    long l = (Long) ja.get(i);
                    CalendarDay cd = new CalendarDay(new Date(l));
                    list.add(cd);
                }
                h.setSignList(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return h;
        }
    }
}
