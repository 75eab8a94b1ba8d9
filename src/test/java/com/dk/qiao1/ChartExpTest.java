/*
 * Checks the statistics screen and the exp history against numbers the test puts on the server.
 * Habits are added and signed through the app's own API calls, and exp is added directly on the
 * server. The tests then walk MainActivity's tabs into ChartActivity, ExpActivity and
 * ExpNotesActivity. Chart data is read from LineChartView's private sets field, and the main
 * looper clock is advanced so that delayed drawing and count-up work finishes before the asserts.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.dk.qiao1.acty.ChartActivity;
import com.dk.qiao1.acty.ExpActivity;
import com.dk.qiao1.acty.ExpNotesActivity;
import com.dk.qiao1.acty.GetVipActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.api.ApiAddHabit;
import com.dk.qiao1.api.ApiCancelSignToday;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.tableWidget.WidgetHabitUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Jobs 30 and 31: charts, the exp total and its history. */
public class ChartExpTest extends AppTest {

    /**
     * Adds a habit with the two day counts 21 and 30 and returns the id the server gave it. When
     * sign is true it also signs the habit for today.
     */
    private static int habit(String name, boolean sign) {
        int id = ((Habit) call(new ApiAddHabit(RuntimeEnvironment.getApplication(), name, "", "21", "30"))).getHabitId();
        if (sign) call(new ApiHabitSignToday(RuntimeEnvironment.getApplication(), id, 0));
        return id;
    }

    /**
     * Clears the started intents left by earlier steps, so a tap made on the returned tab can be
     * read with nextStarted. It returns the view of the fragment tagged "tab" + i.
     */
    private static View tab(MainActivity main, int i) {
        while (nextStarted() != null) ;
        return main.getSupportFragmentManager().findFragmentByTag("tab" + i).getView();
    }

    // the points a chart was handed (the chart stand-in keeps them private)
    private static float[] points(View chart) throws Exception {
        // The chart's data list is private, so it is read by reflection. The result is null while
        // no set has been handed over, which lets waitUntil poll until the data arrives.
        Field f = LineChartView.class.getDeclaredField("sets");
        f.setAccessible(true);
        List<LineSet> sets = (List<LineSet>) f.get(chart);
        return sets.isEmpty() ? null : sets.get(0).values;
    }

    /**
     * Moves the main looper's clock forward, so posted delays and animations of that length run.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void chartsOfTheServersNumbersAndTheVipBanner() throws Exception {
        int userId = signUp("chart1");
        habit("读书", true);
        habit("跑步", false);
        // The 20 exp given here comes on top of the exp from today's sign of the first habit.
        server.giveExp(userId, 20);
        MainActivity main = start(MainActivity.class, null).get();
        waitUntil(() -> WidgetHabitUtil.getHabitList().size() == 2);
        tab(main, 0).findViewById(R.id.chart_layout).performClick();
        final ChartActivity chart = start(ChartActivity.class, nextStarted()).get();
        waitUntil(() -> chart.findViewById(R.id.basic_view).isShown() && points(chart.findViewById(R.id.chart_exp)) != null
                && points(chart.findViewById(R.id.chart_habit)) != null);
        idle(2);
        View root = chart.getWindow().getDecorView();
        // No habit is complete yet, and one habit was signed today.
        assertEquals("0", text(root, R.id.ok_total));
        assertEquals("1", text(root, R.id.sign_total));
        // The seventh and last point is 23: 20 given on the server plus 3 for signing the first
        // habit, the same +3 the history test shows for a sign.
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 23}, points(chart.findViewById(R.id.chart_exp)), 0);
        assertEquals("目标统计：读书", text(root, R.id.habit_select_text));
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0, 1}, points(chart.findViewById(R.id.chart_habit)), 0);

        chart.findViewById(R.id.habit_select).performClick();
        // The picker dialog's custom view holds a group of rows; the row at index 2 is the second
        // habit, as the next assertion checks.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        TextView second = (TextView) items.getChildAt(2);
        assertEquals("跑步", second.getText().toString());
        second.performClick();
        assertEquals("目标统计：跑步", text(root, R.id.habit_select_text));
        // The habit chart reloads for the unsigned second habit, so the wait polls until the data
        // is back and its last point has dropped to 0.
        waitUntil(() -> points(chart.findViewById(R.id.chart_habit)) != null && points(chart.findViewById(R.id.chart_habit))[6] == 0);

        chart.findViewById(R.id.vip_guide_view).performClick();
        Intent vip = nextStarted();
        assertEquals(GetVipActivity.class.getName(), vip.getComponent().getClassName());
        // The VIP banner opens GetVipActivity with rechargeFrom 2 and finishes the chart screen.
        assertEquals(2, vip.getIntExtra("rechargeFrom", 0));
        assertTrue(chart.isFinishing());
    }

    @Test
    public void expTotalLevelAndHistory() {
        int userId = signUp("exp1");
        int h = habit("读书", true);
        // Signing and then cancelling adds +3 and then -3, so with the 40 given next the total is
        // 3 - 3 + 40 = 40.
        call(new ApiCancelSignToday(RuntimeEnvironment.getApplication(), h));
        server.giveExp(userId, 40);
        MainActivity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.tab_set).performClick();
        // Opening the me tab loads the user's exp into HabitSharedPre; the wait ensures the exp
        // screen reads 40 rather than an older value.
        waitUntil(() -> HabitSharedPre.instance().getInt("exp") == 40);
        tab(main, 2).findViewById(R.id.exp_view).performClick();
        ExpActivity exp = start(ExpActivity.class, nextStarted()).get();
        idle(2);
        assertEquals("40", text(exp.getWindow().getDecorView(), R.id.exp_total));
        assertEquals("番茄幼苗", text(exp.getWindow().getDecorView(), R.id.exp_name));
        exp.findViewById(R.id.view_exp_notes).performClick();
        ExpNotesActivity notes = start(ExpNotesActivity.class, nextStarted()).get();
        final RecyclerView r = notes.findViewById(R.id.recycler);
        waitUntil(() -> r.getChildCount() == 3);
        // History rows come newest first: the exp given on the server, then the cancel, then the
        // sign.
        String[][] want = {{"其他途径", "+40"}, {"取消打卡", "-3"}, {"通过打卡获得", "+3"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(want[i][0], text(r.getChildAt(i), R.id.type));
            assertEquals(want[i][1], text(r.getChildAt(i), R.id.content));
        }
    }
}
