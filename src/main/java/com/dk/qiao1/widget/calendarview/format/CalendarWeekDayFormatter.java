package com.dk.qiao1.widget.calendarview.format;

import java.util.Calendar;
import java.util.Locale;

/**
 * Short Chinese week day name ("周一") of a Calendar.DAY_OF_WEEK value.
 */
public class CalendarWeekDayFormatter implements WeekDayFormatter {

    private final Calendar calendar;

    /**
     * The calendar is moved on every call and stays moved. On a Wednesday (4), dayOfWeek 1 moves
     * it back three days to Sunday.
     */
    public CalendarWeekDayFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        // move within the week rather than set(DAY_OF_WEEK), which a cleared Calendar resolves oddly
        calendar.add(Calendar.DAY_OF_MONTH, dayOfWeek - calendar.get(Calendar.DAY_OF_WEEK));
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.CHINA);
    }
}
