package com.dk.qiao1.widget.calendarview.format;

import com.dk.qiao1.widget.calendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Day of month ("d") as the text of a day cell.
 */
public class DateFormatDayFormatter implements DayFormatter {

    @Override
    public String format(CalendarDay day) {
        // A new format per call, because SimpleDateFormat is not thread-safe. "d" gives 5, not 05.
        return new SimpleDateFormat("d", Locale.getDefault()).format(day.getDate());
    }
}
