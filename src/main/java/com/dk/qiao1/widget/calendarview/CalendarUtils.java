/*
 * Builds a Calendar for the current day with its time fields cleared, so it reads 00:00; callers
 * then set or overwrite its date.
 */
package com.dk.qiao1.widget.calendarview;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * A Calendar at 00:00 of today.
     */
    public static Calendar getInstance() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
