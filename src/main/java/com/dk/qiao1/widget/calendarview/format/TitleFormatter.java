package com.dk.qiao1.widget.calendarview.format;

import com.dk.qiao1.widget.calendarview.CalendarDay;

/**
 * Apply formatting to the date for display in the view's title.
 */

public interface TitleFormatter {

    /**
     * Returns a CharSequence rather than a String, so a title can carry spans.
     */
    CharSequence format(CalendarDay month);
}
