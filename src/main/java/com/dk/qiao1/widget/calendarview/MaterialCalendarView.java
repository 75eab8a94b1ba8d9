/*
 * Builds a month grid in code and restyles its day cells from decorators and a selection set.
 * showMonth normalises the month, refreshes the title and arrows, and rebuilds every cell. Each
 * change to decorators or selection then runs updateDays, which reapplies the decorators to all
 * tagged cells or just one. The min and max dates change only through state().edit()...commit();
 * they bound the arrows and decide which month a commit shows.
 */
package com.dk.qiao1.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dk.qiao1.R;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.calendarview.format.DayFormatter;
import com.dk.qiao1.widget.calendarview.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Month grid: an optional top bar (title, and arrows when paging is on), the week day names and
 * one TextView per day, tagged with its CalendarDay. The day text carries the spans of the
 * decorators that accept the day, in the order they were added; selected days get a circle.
 * It shows the month of the maximum date, or the current month.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * Off by default, so both arrows stay hidden until setPagingEnabled(true).
     */
    private boolean pagingEnabled;
    /**
     * Lookup uses CalendarDay equality. Days outside the shown month stay in the set and mark
     * their cells once that month is built.
     */
    private final HashSet<CalendarDay> selected = new HashSet<>();
    private final ArrayList<DayViewDecorator> decorators = new ArrayList<>();
    private CalendarDay minDate, maxDate;
    /**
     * The shown month, always normalised by showMonth; the month is 0-based.
     */
    private int year, month;

    private final LinearLayout topbar;
    private final TextView title, prev, next;
    private final LinearLayout days;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        topbar = new LinearLayout(context);
        topbar.setGravity(Gravity.CENTER_VERTICAL);
        prev = newText(context, "<");
        title = newText(context, "");
        next = newText(context, ">");
        // Both arrows take a fixed 40 dp and the title takes the rest, so the title stays centred.
        topbar.addView(prev, new LayoutParams((int) (40 * density), LayoutParams.MATCH_PARENT));
        topbar.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        topbar.addView(next, new LayoutParams((int) (40 * density), LayoutParams.MATCH_PARENT));
        addView(topbar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density)));
        // month - 1 may be -1; showMonth rolls it into December of the previous year.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(year, month - 1);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(year, month + 1);
            }
        });

        // SUNDAY + i runs through the seven DAY_OF_WEEK values from Sunday, matching the
        // Sunday-first columns that showMonth builds.
        LinearLayout week = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            week.addView(newText(context, WeekDayFormatter.DEFAULT.format(Calendar.SUNDAY + i)),
                    new LayoutParams(0, (int) (24 * density), 1));
        }
        addView(week);

        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);

        // Builds the current month so the grid has cells before any state is committed.
        CalendarDay today = CalendarDay.today();
        showMonth(today.getYear(), today.getMonth());
    }

    private static TextView newText(Context context, CharSequence text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }

    /**
     * Only mode 2, the one the callers pass, is kept: any number of days can be selected.
     */
    public void setSelectionMode(int mode) {
    }

    public void setTopbarVisible(boolean visible) {
        topbar.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
        updateArrows();
    }

    /**
     * New decorators go after existing ones, so for a day both accept, the later one's spans are
     * added last and its background wins. Every cell of the shown month is redrawn.
     */
    public void addDecorators(DayViewDecorator... decorators) {
        this.decorators.addAll(Arrays.asList(decorators));
        updateDays(null);
    }

    public void removeDecorators() {
        decorators.clear();
        updateDays(null);
    }

    public void clearSelection() {
        selected.clear();
        updateDays(null);
    }

    public void setDateSelected(CalendarDay day, boolean select) {
        if (day == null) {
            return;
        }
        // Only the given day's cell is redrawn. If the day isn't in the shown month, no cell
        // matches and only the set changes.
        if (select) {
            selected.add(day);
        } else {
            selected.remove(day);
        }
        updateDays(day);
    }

    public State state() {
        return new State();
    }

    public class State {

        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {

        /**
         * Seeded from the current bounds when edit() is called, so a setter left out keeps the old
         * value.
         */
        private CalendarDay min = minDate;
        private CalendarDay max = maxDate;

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        /**
         * With a maximum, the view jumps to that month. Without one, it moves to the minimum's
         * month only when the shown month lies before it; otherwise it just refreshes the arrows.
         */
        public void commit() {
            minDate = min;
            maxDate = max;
            if (maxDate != null) {
                Calendar c = maxDate.getCalendar();
                showMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
            } else if (minDate != null && index(year, month) < index(minDate)) {
                showMonth(minDate.getYear(), minDate.getMonth());
            } else {
                updateArrows();
            }
        }
    }

    /**
     * Numbers months consecutively: December of year y is y*12 + 11 and the next January is y*12 +
     * 12, so one comparison orders months across years.
     */
    private static int index(int year, int month) {
        return year * 12 + month;
    }

    private static int index(CalendarDay day) {
        // Reading back through a Calendar normalises an out-of-range month first.
        Calendar c = day.getCalendar();
        return index(c.get(Calendar.YEAR), c.get(Calendar.MONTH));
    }

    /**
     * Builds the day cells of a month (month may be -1 or 12: the calendar rolls it over).
     */
    private void showMonth(int y, int m) {
        Calendar c = CalendarUtils.getInstance();
        c.clear();
        // The calendar is lenient, so m = -1 or 12 lands in the neighbouring year and the fields
        // read back are normalised.
        c.set(y, m, 1);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        title.setText(year + "年" + (month + 1) + "月");
        updateArrows();

        days.removeAllViews();
        // The number of blank cells before day 1: 0 when the month starts on Sunday, 6 when it
        // starts on Saturday.
        int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int height = (int) (36 * getResources().getDisplayMetrics().density);
        // Rows cover offset + count cells. A month starting on Wednesday (offset 3) with 31 days
        // needs 34 cells, so r runs 0..4: five rows of seven.
        for (int r = 0; r * 7 < offset + count; r++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int col = 0; col < 7; col++) {
                DayView cell = new DayView(getContext());
                // Cells outside 1..count stay untagged and empty, and updateDays skips them.
                int d = r * 7 + col - offset + 1;
                if (d >= 1 && d <= count) {
                    cell.setTag(CalendarDay.from(year, month, d));
                    updateDay(cell);
                }
                row.addView(cell, new LayoutParams(0, height, 1));
            }
            days.addView(row);
        }
    }

    private void updateArrows() {
        int i = index(year, month);
        // INVISIBLE rather than GONE keeps the arrow's width, so the title does not shift.
        prev.setVisibility(pagingEnabled && (minDate == null || i > index(minDate)) ? VISIBLE : INVISIBLE);
        next.setVisibility(pagingEnabled && (maxDate == null || i < index(maxDate)) ? VISIBLE : INVISIBLE);
    }

    /**
     * Redraws the cells of the shown month, or only the cell of the given day.
     */
    private void updateDays(CalendarDay only) {
        for (int i = 0; i < days.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) days.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                Object tag = row.getChildAt(j).getTag();
                // only is matched against the tag with equals; untagged blank cells are passed
                // over.
                if (tag != null && (only == null || only.equals(tag))) {
                    updateDay((DayView) row.getChildAt(j));
                }
            }
        }
    }

    private void updateDay(DayView cell) {
        CalendarDay day = (CalendarDay) cell.getTag();
        // A fresh facade per cell keeps spans and background from carrying over from another day.
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        SpannableString text = new SpannableString(DayFormatter.DEFAULT.format(day));
        for (Object span : facade.getSpans()) {
            // Each span covers the whole day number.
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(text);
        Drawable background = facade.getSelectionDrawable();
        if (background != null && background.getConstantState() != null) {
            // A new drawable from the shared constant state gives each cell its own instance,
            // since one Drawable holds a single set of bounds and a single callback view.
            background = background.getConstantState().newDrawable();
        }
        // A null background clears one left by an earlier decoration.
        cell.setBackground(background);
        cell.mark = selected.contains(day);
        cell.invalidate();
    }

    /**
     * A day cell; a selected day gets a filled circle behind its number.
     */
    private static class DayView extends TextView {

        boolean mark;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            paint.setColor(ViewUtil.getAttrColor(context, R.attr.color_3));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mark) {
                // Drawn before super.onDraw so the number is painted on top. The radius is 2 px
                // under half the shorter side, so the circle stays inside the cell.
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - 2, paint);
            }
            super.onDraw(canvas);
        }
    }
}
