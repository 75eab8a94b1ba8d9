package com.dk.qiao1.widget.calendarview;

/**
 * Styles the day cells it accepts; MaterialCalendarView applies decorators in the order added.
 */
public interface DayViewDecorator {

    /**
     * Asked for each tagged cell every time that cell is redrawn.
     */
    boolean shouldDecorate(CalendarDay day);

    /**
     * Receives a fresh facade for each cell.
     */
    void decorate(DayViewFacade view);
}
