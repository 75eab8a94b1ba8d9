/*
 * Exercises the project's own views inside the screens that use them. The habit detail screen is
 * opened with a habit signed on two days; the test checks the calendar cell colours, the progress
 * text, and that the checked box ignores a click. The login screen's get-code button is driven
 * through its countdown, from 58s after one second to its idle text once the minute has passed.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.acty.LoginActivity;
import com.dk.qiao1.widget.SmoothCheckBox;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.dk.qiao1.widget.loadingButton.CircularProgressButton;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The project's own views: the calendar grid, the check box and the progress button. */
public class ViewsTest extends AppTest {

    @Test
    public void detailCalendarMarksSignedDaysAndTheBoxDoesNotToggle() {
        // Registers Picasso's provider, which initialises Picasso for image loading on the detail
        // screen.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The detail screen reads its habit from Application.tempHabit, which holds a habit signed
        // today and on one other day this month.
        Application.tempHabit = RulesTest.signedHabit("读书");
        Activity a = start(HabitDetailActivity.class, new Intent()).get();
        // Settling lets background loading post its results before the calendar is read.
        settle();
        View root = a.findViewById(R.id.habit_calendarView);
        CalendarDay today = CalendarDay.today();
        int green1 = ContextCompat.getColor(a, R.color.green_1), green4 = ContextCompat.getColor(a, R.color.green_4);
        // Today's cell is drawn in green_4.
        assertEquals(green4, color(cell(root, today)));
        // The other signed day is day 1, or day 25 when today is the 1st or 2nd; so on the 10th
        // the check looks at the 1st.
        assertEquals(green1, color(cell(root, CalendarDay.from(today.getYear(), today.getMonth(), today.getDay() > 2 ? 1 : 25))));
        assertEquals("已打卡2天，连续2天", text(a.getWindow().getDecorView(), R.id.habit_progress_text));

        SmoothCheckBox box = a.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        // A checked box must stay checked when clicked.
        box.performClick();
        assertTrue(box.isChecked());
    }

    @Test
    public void getCodeButtonShowsTheCountdownAsItsIdleText() {
        LoginActivity a = start(LoginActivity.class, new Intent()).get();
        ((EditText) a.findViewById(R.id.phone_input)).setText("13800138000");
        final CircularProgressButton btn = a.findViewById(R.id.get_code);
        btn.performClick();
        // The button only counts down once the server has issued a code for this phone.
        waitUntil(() -> server.lastSmsCode("13800138000") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second in, the label reads 58s; after a further 60 it returns to its retry text and
        // is enabled again.
        assertEquals("58s", btn.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", btn.getText().toString());
        assertTrue(btn.isEnabled());
    }

    /**
     * Runs the main looper 30 times with 10 ms real sleeps between runs, so work on other threads
     * can post back and be run.
     */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Depth-first search for the TextView tagged with this day; returns null if none matches.
     */
    private static TextView cell(View v, CalendarDay day) {
        if (v instanceof TextView && day.equals(v.getTag())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = cell(((ViewGroup) v).getChildAt(i), day);
                if (t != null) return t;
            }
        return null;
    }

    /** The colour the day number is drawn in: the last colour span wins. */
    private static int color(TextView cell) {
        CharSequence t = cell.getText();
        // Expects the cell text to be Spanned with at least one colour span; plain text or no span
        // would throw here.
        ForegroundColorSpan[] spans = ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }
}
