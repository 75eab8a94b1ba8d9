package com.dk.qiao1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.api.AbsApi;
import com.dk.qiao1.api.ApiAddHabit;
import com.dk.qiao1.api.ApiHabitDetail;
import com.dk.qiao1.api.ApiHabitList;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.widget.calendarview.CalendarDay;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the habit job tests (issue 12): a user, habits made through the app's own calls. */
public abstract class HabitTestBase extends AppTest {
    /**
     * Static, so every user() call in the run signs up a new name (habit1, habit2, ...) and never
     * reuses an earlier test's account.
     */
    private static int n;
    protected int uid;

    /**
     * Signs up a fresh user and clears the app-wide temp state a previous test may have left. Run
     * it before vip(), which reads uid.
     */
    protected void user() {
        final long t = System.currentTimeMillis() + 100; // late answers to the last test's screens land first
        waitUntil(() -> System.currentTimeMillis() > t);
        uid = signUp("habit" + (++n));
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        // These static fields outlive a test, so a habit or refresh flag from the last test would
        // otherwise leak into this one.
        Application.tempHabit = null;
        Application.tempNeedRefreshList = false;
        Application.tempNeedRefreshDetail = false;
        while (nextStarted() != null) ; // the sign-in's own start of MainActivity
    }

    /** Runs one call of the app through HttpRestClient: the entity, or the refusal text. */
    protected static Object call(AbsApi api) {
        // Element 1 of the answer pair. add() and fetch() cast it, so a refusal text there fails
        // as a ClassCastException.
        return answer(api)[1];
    }

    protected static Habit add(String name, int aim, int scope) {
        // Aim and scope go as strings, so 21 is sent as "21".
        return (Habit) call(new ApiAddHabit(app(), name, "http://files.example/icon_run.png", "" + aim, "" + scope));
    }

    protected static Habit fetch(int habitId) {
        return (Habit) call(new ApiHabitDetail(app(), habitId));
    }

    /** Moves the habit's start three days back, so it is no longer new. */
    protected static Habit old(Habit h) {
        // 3 * 24 * 3600 = 259,200 is multiplied by 1000L, giving 259,200,000 ms as a long. The
        // fetch returns the habit with its moved start, not the stale h.
        server.setHabitStartTime(h.getHabitId(), System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        return fetch(h.getHabitId());
    }

    /** The test's own VIP grant, then the list call that writes the isVip pref as the app does. */
    protected void vip() {
        server.makeVip(uid);
        // The answer is ignored. Only the pref write matters, so leaving this out keeps the app
        // seeing a non-VIP user.
        call(new ApiHabitList(app()));
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Null until main() runs, so backToMain() before main() throws NullPointerException.
     */
    private static org.robolectric.android.controller.ActivityController<MainActivity> mainCtl;

    protected static MainActivity main() {
        mainCtl = start(MainActivity.class, null);
        final MainActivity a = mainCtl.get();
        // Returns only once the list shows a row, so callers can index rows right away.
        waitUntil(() -> rows(a).getChildCount() > 0);
        return a;
    }

    /** Back on the home screen from another one. */
    protected static void backToMain() {
        // Replays pause and resume on the same activity. Nothing is rebuilt.
        mainCtl.pause().resume();
    }

    protected static RecyclerView rows(Activity a) {
        return rows(a.getWindow().getDecorView());
    }

    /** The list under root, laid out as on a 480 px wide screen. */
    protected static RecyclerView rows(View root) {
        RecyclerView r = root.findViewById(R.id.recycler);
        // Measured and laid out by hand on every call. RecyclerView only has child views for rows
        // that were laid out, and only rows that fit in the 480x2000 box are reachable by
        // getChildAt.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 2000);
        return r;
    }

    protected static View row(Activity a, int i) {
        return rows(a).getChildAt(i);
    }

    protected static View row(View root, int i) {
        return rows(root).getChildAt(i);
    }

    /** Name on row i of a list, or "" for a row without one (the add cell). */
    protected static String name(Activity a, int i) {
        TextView t = row(a, i).findViewById(R.id.title_text);
        return t == null ? "" : t.getText().toString();
    }

    protected static HabitDetailActivity detail(Habit h) {
        // Set before the start. The intent passed is null, so the detail screen's habit can only
        // come from this field.
        Application.tempHabit = h;
        final HabitDetailActivity d = start(HabitDetailActivity.class, null).get();
        // Returns once the first load has hidden the loading view.
        waitUntil(() -> d.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return d;
    }

    protected static void settle() {
        // Runs two seconds of queued main-looper work, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was ever shown or the latest one was dismissed.
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Text colour the calendar gives a day (the last decorator's colour wins). */
    protected static int dayColor(View calendar, CalendarDay day) {
        Spanned s = (Spanned) ((TextView) calendar.findViewWithTag(day)).getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        // A day with no colour span makes this index -1 and throws.
        return spans[spans.length - 1].getForegroundColor();
    }

    protected static int color(int res) {
        return app().getColor(res);
    }

    protected static CalendarDay yesterday() {
        // Subtracts 24 h. That is the previous calendar day except across a daylight-saving
        // change.
        return CalendarDay.from(new java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
    }

    protected static void assertText(String expected, View root, int id) {
        assertEquals(expected, text(root, id));
    }
}
