package com.dk.qiao1.widget.calendarview.format;

import com.dk.qiao1.widget.calendarview.CalendarDay;

/**
 * Apply formatting to a 'day' for display
 */
public interface DayFormatter {
    /**
     * Produces the text shown for a single day cell.
     */
    String format(CalendarDay day);

    /**
     * Shared single instance, created once when the interface is initialized, so it is used by
     * every view that doesn't set its own.
     */
    DayFormatter DEFAULT = new DateFormatDayFormatter();
}
