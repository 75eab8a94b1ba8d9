/*
 * Exercises the main habit list: showing habits, the daily exp and a cached copy, adding a habit
 * from a recommendation, signing today from the check box, and signing yesterday by VIP or being
 * guided to it. It also covers cancelling today's sign and abandoning a habit into the failed
 * list. Tests act on rows by index and long press a row to pick an action by its text in a dialog.
 * They check the row views, the toast, dialogs and the server's copy through fetch. The widget
 * cache read through WidgetHabitUtil is checked against the same list.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.acty.AddHabitActivity;
import com.dk.qiao1.acty.EndListActivity;
import com.dk.qiao1.acty.GetVipActivity;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.api.ApiUpdateHabitName;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.tableWidget.WidgetHabitUtil;
import com.dk.qiao1.widget.SmoothCheckBox;
import com.dk.qiao1.widget.calendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;

/** Jobs 13, 14, 16 (list), 17 (list), 18 (list), 22 and the widget cache of issue 10. */
public class HabitListTest extends HabitTestBase {

    private static boolean checked(View row) {
        return ((SmoothCheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * The long press must report it was handled, so no ordinary click also fires and opens the
     * detail page.
     */
    private static void longPress(MainActivity m, int i, String choice) {
        assertTrue(row(m, i).findViewById(R.id.cell_layout).performLongClick()); // taken, no click follows
        click(dialog(), choice);
    }

    @Test
    public void listShowsHabitsCacheAndExp() throws Exception {
        user();
        Habit h = add("跑步", 21, 30);
        server.giveExp(uid, 12);
        MainActivity m = main();
        settle();
        View row = row(m, 0);
        assertText("跑步", row, R.id.title_text);
        // A new habit shows 0 signs out of its 21-day target, split over two views as "0" and
        // "/21".
        assertText("0", row, R.id.habit_progress_text);
        assertText("/21", row, R.id.habit_progress_all);
        assertFalse(checked(row));
        // The 12 exp granted on the server shows as today's gain on the board.
        assertText("12", m.getWindow().getDecorView(), R.id.board_today_add);

        final MainActivity again;
        synchronized (server) { // no answer can come: what shows is the cache
            again = start(MainActivity.class, null).get();
            assertText("跑步", row(again, 0), R.id.title_text);
        }

        // Renamed on the server only, so the new name can appear only after the pull below reloads
        // the list.
        call(new ApiUpdateHabitName("", "晨跑", h.getHabitId()));
        pull((SwipeRefreshLayout) again.findViewById(R.id.recycler_refresh));
        waitUntil(() -> name(again, 0).equals("晨跑"));

        // the widget and the chart read the list back from their cache, deposit flag included
        ArrayList<Habit> list = WidgetHabitUtil.getHabitList();
        assertEquals("晨跑", list.get(0).getName());
        // The deposit flag is set and written back, then read again to show the cache keeps it.
        list.get(0).setRechargeSucceed(true);
        WidgetHabitUtil.updateHabitList(app(), list);
        assertTrue(WidgetHabitUtil.getHabitList().get(0).isRechargeSucceed());
    }

    @Test
    public void addHabitFromRecommendation() {
        user();
        MainActivity m = main();
        row(m, 0).findViewById(R.id.cell_layout).performClick(); // the empty list's add cell
        Intent i = nextStarted();
        assertEquals(AddHabitActivity.class.getName(), i.getComponent().getClassName());
        // The add button opens the same add page as the empty list's add cell.
        m.findViewById(R.id.btn_add).performClick();
        assertEquals(AddHabitActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The page is started from the intent of the first click, so both entry points lead to the
        // same screen.
        AddHabitActivity a = start(AddHabitActivity.class, i).get();
        waitUntil(() -> rows(a).getChildCount() > 0);
        // Recommendation row 1 fills the name field with "阅读".
        row(a, 1).findViewById(R.id.layout).performClick();
        assertEquals("阅读", ((EditText) a.findViewById(R.id.habit_name)).getText().toString());
        a.findViewById(R.id.add_habit).performClick();
        waitUntil(a::isFinishing);
        assertEquals("添加成功", toast());

        backToMain();
        waitUntil(() -> name(m, 0).equals("阅读"));
        Habit h = (Habit) row(m, 0).findViewById(R.id.cell_layout).getTag();
        // The recommendation's icon reaches the server as files/icon_read.png.
        assertEquals(server.baseUrl() + "files/icon_read.png", fetch(h.getHabitId()).getHabitIcon());
    }

    @Test
    public void addHabitRefusesEmptyName() {
        user();
        // Saving with the name field left empty is refused, and the page stays open.
        AddHabitActivity a = start(AddHabitActivity.class, null).get();
        a.findViewById(R.id.add_habit).performClick();
        assertEquals("请输入目标名称", toast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void signTodayFromListCheckBox() {
        user();
        add("跑步", 21, 30);
        MainActivity m = main();
        row(m, 0).findViewById(R.id.checkbox_view).performClick();
        ShadowVibrator vib = shadowOf((Vibrator) m.getSystemService(Context.VIBRATOR_SERVICE));
        // A list sign vibrates for 200 ms at once, before any server reply.
        assertEquals(200, vib.getMilliseconds());
        waitUntil(() -> row(m, 0).findViewById(R.id.exp_add_layout).getVisibility() == View.VISIBLE);
        settle();
        View row = row(m, 0);
        // The sign shows a gain of 3 exp in the row.
        assertText("+3", row, R.id.exp_add_text);
        assertText("1", row, R.id.habit_progress_text);
        assertTrue(checked(row));
        // Today's calendar cell turns white in the list row, while the detail page shows it green.
        assertEquals(color(R.color.white), dayColor(row.findViewById(R.id.habit_calendarView), CalendarDay.today()));
    }

    @Test
    public void listSignReachingTargetShowsSuccess() {
        user();
        // A target of 1 sign in 1 day is met by the first sign, so the success dialog follows at
        // once.
        add("早起", 1, 1);
        MainActivity m = main();
        row(m, 0).findViewById(R.id.checkbox_view).performClick();
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.habit_days) != null);
        assertText("早起", dialog(), R.id.habit_name);
        assertText("共坚持打卡 1 天", dialog(), R.id.habit_days);
    }

    @Test
    public void listSignRefusedAsFailedShowsFailedDialog() {
        user();
        old(add("跑步", 3, 3)); // its three days are past, none signed
        MainActivity m = main();
        row(m, 0).findViewById(R.id.checkbox_view).performClick();
        dialog().findViewById(R.id.diary_today).performClick(); // today, in the today/yesterday dialog
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.ok) != null && dialog().findViewById(R.id.habit_days) == null);
        assertEquals("根据您设定的打卡计划，已无法完成，目标失败", toast());
    }

    @Test
    public void vipSignsYesterdayFromListDialog() {
        user();
        old(add("跑步", 21, 30));
        vip();
        MainActivity m = main();
        row(m, 0).findViewById(R.id.checkbox_view).performClick();
        dialog().findViewById(R.id.diary_cancel).performClick();
        // The row's tag holds its habit, and the wait ends once that habit reports yesterday
        // signed.
        waitUntil(() -> ((Habit) row(m, 0).findViewById(R.id.cell_layout).getTag()).isSignYesterday());
        settle();
        assertText("1", row(m, 0), R.id.habit_progress_text);
        // Signing yesterday leaves today's check box unchecked, while progress counts 1.
        assertFalse(checked(row(m, 0)));
        longPress(m, 0, "补签昨日");
        assertEquals("昨日已打卡，不需要补签", toast());
    }

    @Test
    public void nonVipYesterdayGetsGuideAndNewHabitIsRefused() {
        user();
        // Row 0 is the aged 跑步 and row 1 the new 阅读, as the two long presses below rely on.
        Habit h = old(add("跑步", 21, 30));
        add("阅读", 21, 30);
        MainActivity m = main();
        longPress(m, 0, "补签昨日");
        dialog().findViewById(R.id.go).performClick();
        Intent i = nextStarted();
        assertEquals(GetVipActivity.class.getName(), i.getComponent().getClassName());
        // 13 marks the list's guide as the source, unlike the 3 and 4 used on the detail page.
        assertEquals(13, i.getIntExtra("rechargeFrom", 0));
        assertFalse(fetch(h.getHabitId()).isSignYesterday());
        longPress(m, 1, "补签昨日");
        assertEquals("新目标不支持补签昨日", toast());
    }

    @Test
    public void cancelTodaysSignFromLongPress() {
        user();
        Habit h = add("跑步", 21, 30);
        call(new ApiHabitSignToday(app(), h.getHabitId(), 0));
        MainActivity m = main();
        assertTrue(checked(row(m, 0)));
        longPress(m, 0, "取消打卡");
        waitUntil(() -> "已取消今日的打卡".equals(toast()));
        waitUntil(() -> !((Habit) row(m, 0).findViewById(R.id.cell_layout).getTag()).isSignToday());
        // With today's sign cancelled, the check box view shows again so the row can be signed
        // anew.
        assertEquals(View.VISIBLE, row(m, 0).findViewById(R.id.checkbox_view).getVisibility());
        assertFalse(fetch(h.getHabitId()).isSignToday());
        // The exp the sign gave is taken back to 0.
        assertEquals(0, HabitSharedPre.instance().getInt("exp"));
        longPress(m, 0, "取消打卡");
        // A second cancel is refused, since today is no longer signed.
        assertEquals("今日未打卡", toast());
    }

    @Test
    public void abandonHabitLeavesListForFailedOnes() {
        user();
        add("跑步", 21, 30);
        MainActivity m = main();
        row(m, 0).findViewById(R.id.cell_layout).performClick();
        Intent i = nextStarted();
        assertEquals(HabitDetailActivity.class.getName(), i.getComponent().getClassName());
        // The row click stored its habit in Application.tempHabit, which opens the detail page
        // here.
        HabitDetailActivity d = detail(Application.tempHabit);
        d.findViewById(R.id.more).performClick();
        // Menu item_4 abandons the habit once the alert is confirmed.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.item_4, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(d::isFinishing);
        assertEquals("已放弃该目标", toast());

        backToMain();
        waitUntil(() -> name(m, 0).isEmpty()); // only the add cell is left
        // An extra type of 2 opens the end list that holds the abandoned habit.
        Intent lost = new Intent(app(), EndListActivity.class).putExtra("type", 2);
        EndListActivity e = start(EndListActivity.class, lost).get();
        // Exactly one row means the abandoned habit is the only one in that list.
        waitUntil(() -> rows(e).getChildCount() == 1);
        assertEquals("跑步", name(e, 0));
    }
}
