package com.dk.qiao1.widget.calendarview.format;

import com.dk.qiao1.widget.calendarview.CalendarUtils;

/**
 * Apply formatting to a 'week day' for display
 */
public interface WeekDayFormatter {

  /**
   * Produces the label shown in the header for a day of the week.
   */
  CharSequence format(int dayOfWeek);

  /**
   * CalendarUtils.getInstance() is evaluated only once, when the interface is initialized, and
   * this instance is shared.
   */
  WeekDayFormatter DEFAULT = new CalendarWeekDayFormatter(CalendarUtils.getInstance());
}
