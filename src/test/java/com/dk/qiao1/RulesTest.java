/*
 * Tests the rules behind the habit screens without any UI. It covers Util.canSignYesterday codes
 * at chosen local times, the today, yesterday and streak results Habit derives from a sign list,
 * and the parsers of the list and user answers. Local time is set by swapping the default
 * TimeZone, which the test restores, rather than by moving the clock. Habits are built in memory
 * from a start time and days-ago offsets through day(), which uses the current default zone.
 * signedHabit builds a real signed habit on the server and is package-visible.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dk.qiao1.api.ApiAddHabit;
import com.dk.qiao1.api.ApiHabitList;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.api.ApiHabitSignYesterday;
import com.dk.qiao1.api.ApiUser;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.model.User;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.calendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules the habit jobs rest on: make-up sign codes, streaks, and the list/user parsers. */
public class RulesTest extends AppTest {
    /**
     * 86,400,000 ms. The 24L makes every multiple such as 5 * DAY long arithmetic.
     */
    static final long DAY = 24L * 3600 * 1000;

    /** Codes as the callers' toasts read them: 0 allowed, 1 past 23:59, 2 new habit, 3 already signed. */
    @Test
    public void canSignYesterdayGivesEachCode() {
        // The real zone is kept and restored in finally, so a failed assertion cannot leave a fake
        // zone for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            // At local noon, a habit started five days ago with signs today and two days ago gives
            // 0, one signed yesterday gives 3, and one started a minute ago gives 2.
            localTime(12, 0, 0);
            long now = System.currentTimeMillis();
            assertEquals(0, Util.canSignYesterday(habit(now - 5 * DAY, 0, 2)));
            assertEquals(3, Util.canSignYesterday(habit(now - 5 * DAY, 1)));
            assertEquals(2, Util.canSignYesterday(habit(now - 60000)));
            localTime(0, 0, 30);
            // At 00:00:30 local, a start 60 s back falls before midnight on yesterday's date and
            // gives 0, while a start 20 s back falls on today and gives 2.
            assertEquals(0, Util.canSignYesterday(habit(now - 60000)));
            assertEquals(2, Util.canSignYesterday(habit(now - 20000)));
            localTime(23, 59, 10);
            assertEquals(1, Util.canSignYesterday(habit(now - 5 * DAY, 0)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void habitCountsTheStreakUpToToday() {
        // Signs 0,1,2,4,5 days ago give a streak of 3 because day 3 is missing. Without today,
        // 1,2,4 still count 2 from yesterday. With 0 and 2 only, the streak is 1.
        Habit h = habit(0, 0, 1, 2, 4, 5);
        assertTrue(h.isSignToday());
        assertTrue(h.isSignYesterday());
        assertEquals(3, h.getContinueDays());
        h = habit(0, 1, 2, 4);
        assertFalse(h.isSignToday());
        assertEquals(2, h.getContinueDays());
        h = habit(0, 0, 2);
        assertFalse(h.isSignYesterday());
        assertEquals(1, h.getContinueDays());
        assertEquals(0, habit(0).getContinueDays());
    }

    @Test
    public void listAndUserParsersReadTheServerAnswer() {
        signedHabit("读书");
        int userId = HabitSharedPre.instance().getInt("userId");
        server.giveExp(userId, 7);
        Context c = RuntimeEnvironment.getApplication();

        List<?> list = (List<?>) call(new ApiHabitList(c));
        assertEquals(1, list.size());
        Habit h = (Habit) list.get(0);
        assertEquals("读书", h.getName());
        // The sign list is expected as yesterday then today. The list call must also have written
        // isVip to prefs, since the helper granted VIP.
        assertEquals(Arrays.asList(day(1), CalendarDay.today()), h.getSignList());
        assertEquals(2, h.getContinueDays());
        assertTrue(HabitSharedPre.instance().getBoolean("isVip"));

        User u = (User) call(new ApiUser(c));
        assertEquals(userId, u.getUserId());
        assertTrue(u.isVip());
        // Only 7 exp were granted directly, so the assertion expects the two signs to have added
        // more. The stored exp and token must match the parsed user.
        assertTrue(u.getExp() > 7);
        assertEquals(u.getExp(), HabitSharedPre.instance().getInt("exp"));
        assertEquals(HabitSharedPre.instance().getString("token"), u.getToken());
    }

    /** A new user's habit, started 3 days ago, signed yesterday (as VIP) and today; as the sign answer parses it. */
    static Habit signedHabit(String name) {
        int userId = signUp("reader");
        Context c = RuntimeEnvironment.getApplication();
        Habit h = (Habit) call(new ApiAddHabit(c, name, "", "21", "30"));
        // Moving the start three days back keeps the habit from counting as new, the case that
        // gives code 2. VIP is granted before the make-up sign for yesterday.
        server.setHabitStartTime(h.getHabitId(), System.currentTimeMillis() - 3 * DAY);
        server.makeVip(userId);
        call(new ApiHabitSignYesterday(c, h.getHabitId(), 0));
        return (Habit) call(new ApiHabitSignToday(c, h.getHabitId(), 1));
    }

    /** Makes the local time of day h:m:s through the default zone (the clock itself is not changed). */
    private static void localTime(int h, int m, int s) {
        // floorMod brings the offset into [0, DAY); offsets over 12 h are shifted down by a day.
        // Example: for 23:59:10 when the UTC time of day is 02:00, the result is 86,350,000 -
        // 7,200,000 = 79,150,000, which becomes -7,250,000, and 02:00 minus 2 h 0 m 50 s is
        // 23:59:10.
        long off = Math.floorMod(((h * 60L + m) * 60 + s) * 1000 - System.currentTimeMillis() % DAY, DAY);
        TimeZone.setDefault(new SimpleTimeZone((int) (off > DAY / 2 ? off - DAY : off), "test"));
    }

    /**
     * Uses Calendar in the default zone, so the date follows any zone set by localTime.
     */
    private static CalendarDay day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return CalendarDay.from(c.getTime());
    }

    /**
     * Builds a habit only in memory, with startTime in epoch ms and one sign for each days-ago
     * value, in the given order.
     */
    private static Habit habit(long startTime, int... signedDaysAgo) {
        Habit h = new Habit();
        h.setStartTime(startTime);
        List<CalendarDay> signs = new ArrayList<CalendarDay>();
        for (int d : signedDaysAgo) signs.add(day(d));
        h.setSignList(signs);
        return h;
    }
}
