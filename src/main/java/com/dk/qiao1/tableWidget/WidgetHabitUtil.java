/*
 * Caches the widget's habit list as JSON in shared preferences and reads it back. updateHabitList
 * serialises the list with fastjson, stores it under widget_habit_list and redraws every widget.
 * getHabitList parses the stored text with habitParser into Habit objects, including their sign-in
 * days. logout clears the entry and redraws. Writing uses fastjson while reading uses org.json key
 * by key, so the keys parseModel reads must match the property names fastjson writes.
 */
package com.dk.qiao1.tableWidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.api.ApiParser;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.widget.calendarview.CalendarDay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetHabitUtil {

    public static void updateHabitList(Context context, ArrayList<Habit> list){
        // A null list leaves the cache and the widgets untouched, while an empty list is stored
        // and triggers a redraw.
        if(list == null){return;}
        int size = list.size();
        LogHelper.i(WidgetHabitUtil.class, "updateHabitList list.size = "+ size);
        String jsonList = JSON.toJSONString(list);
        LogHelper.i(WidgetHabitUtil.class, "updateHabitList jsonList = "+ jsonList);
        HabitSharedPre.instance().setString("widget_habit_list", jsonList);
        HabitWidget.updateWidgetView(context, AppWidgetManager.getInstance(context));
    }

    public static ArrayList<Habit> getHabitList(){
        ArrayList<Habit> list = new ArrayList<>();
        String jsonList = HabitSharedPre.instance().getString("widget_habit_list");
        // When nothing is cached, the method returns an empty list rather than null.
        if(TextUtils.isEmpty(jsonList)){
            return list;
        }
        habitParser habitParser = new habitParser();
        // parseArray never throws: bad JSON gives an empty list or a partly filled one.
        list = habitParser.parseArray(jsonList);
        LogHelper.i(WidgetHabitUtil.class, "getHabitList list = "+ list.toString());
        return list;
    }

    public static void logout(Context context){
        // Clears the cached list and then redraws every instance.
        HabitSharedPre.instance().setString("widget_habit_list", null);
        HabitWidget.updateWidgetView(context, AppWidgetManager.getInstance(context));
    }

    public static class habitParser extends ApiParser {

        /**
         * Because the catch sits outside the loop, an element that is not a JSONObject stops the
         * loop, and the habits added before it are kept.
         */
        public ArrayList<Habit> parseArray(String json){

            ArrayList<Habit> list = new ArrayList<>();

            try {
                list = new ArrayList<>();
                JSONArray array = new JSONArray(json);
                int length = array.length();
                for(int i=0;i<length;i++){
                    list.add(parseModel((JSONObject) array.get(i)));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Fields are filled in order inside one try, so an exception leaves the remaining fields
         * at their Habit defaults and the habit is still returned.
         */
        private Habit parseModel(JSONObject object){
            Habit habit = new Habit();
            try{
                habit.setHabitId(getIntByJSONObject(object, "habitId"));
                habit.setName(getStringByJSONObject(object, "name"));
                habit.setStartTime(getLongByJSONObject(object, "startTime"));
                habit.setEndTime(getLongByJSONObject(object, "endTime"));
                habit.setState(getIntByJSONObject(object, "state"));
                habit.setRechargeId(getIntByJSONObject(object,"rechargeId"));
                habit.setRechargeSucceed(getBooleanByJSONObject(object,"rechargeSucceed"));
                habit.setRefund(getBooleanByJSONObject(object,"refund"));
                habit.setRefundTime(getLongByJSONObject(object,"refundTime"));
                habit.setRefundChannel(getStringByJSONObject(object, "refundChannel"));
                habit.setDepositTotal(getIntByJSONObject(object, "depositTotal"));
                habit.setTodaySignAdd(getIntByJSONObject(object, "todaySignAdd"));

                habit.setLimitStartTime(getLongByJSONObject(object, "limitStartTime"));
                habit.setLimitEndTime(getLongByJSONObject(object, "limitEndTime"));
                habit.setLastSetLimitTime(getLongByJSONObject(object, "lastSetLimitTime"));

                habit.setBackImage(getIntByJSONObject(object, "backImage"));
                habit.setHabitIcon(getStringByJSONObject(object, "habitIcon"));
                habit.setAimSignDay(getIntByJSONObject(object, "aimSignDay"));
                habit.setScopeSignDay(getIntByJSONObject(object, "scopeSignDay"));
                habit.setCardBackType(getLongByJSONObject(object, "cardBackType"));
                habit.setCardBackValue(getStringByJSONObject(object, "cardBackValue"));
                ArrayList<CalendarDay> list = new ArrayList<>();
                // Sign days are parsed again from the signList text, and each entry becomes a
                // CalendarDay built from its year, month and day. If the text is not a JSON array,
                // the JSONArray constructor throws and no sign list is set.
                String signList = getStringByJSONObject(object, "signList");
                JSONArray array = new JSONArray(signList);
                int length = array.length();
                for(int i=0;i<length;i++) {
                    JSONObject sign = (JSONObject) array.get(i);
                    list.add(new CalendarDay(getIntByJSONObject(sign, "year"),
                            getIntByJSONObject(sign, "month"),
                            getIntByJSONObject(sign, "day")));
                }
                habit.setSignList(list);

            }catch(Exception e){
                e.printStackTrace();
            }
            return habit;
        }

    }
}
