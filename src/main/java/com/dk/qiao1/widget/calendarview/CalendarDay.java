/*
 * Holds a day as year, 0-based month and day of month, and converts it to and from Calendar and
 * Date. Both conversions start from CalendarUtils, so a Calendar or Date made here falls at 00:00
 * of that day in the default time zone.
 */
package com.dk.qiao1.widget.calendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * One day: year, month (0-based, as java.util.Calendar) and day of month. Equal by these three.
 * The getters are the fastjson properties the widget cache writes and reads back.
 */
public class CalendarDay {

    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public CalendarDay(Date date) {
        // Only the date fields are read after setTime, so the time of day in the Date is dropped.
        Calendar calendar = CalendarUtils.getInstance();
        calendar.setTime(date);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static CalendarDay today() {
        return new CalendarDay(new Date());
    }

    public static CalendarDay from(Date date) {
        return new CalendarDay(date);
    }

    public static CalendarDay from(int year, int month, int day) {
        return new CalendarDay(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public Calendar getCalendar() {
        Calendar calendar = CalendarUtils.getInstance();
        // Starting from a cleared 00:00 calendar keeps the time fields at zero. An out-of-range
        // month or day rolls over here, so month 12 reads back as January of the next year.
        calendar.set(year, month, day);
        return calendar;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Packs the fields as year*10000 + month*100 + day: month 3, day 7 gives year*10000 + 307.
        // Equal days hash alike, as equals requires.
        return (year * 100 + month) * 100 + day;
    }
}
