/*
 * Checks the finished and failed habit lists that open from the main screen. One habit meets its
 * one-day target with a single sign. Another is aged by old past its three-day window, so its sign
 * is refused and it fails. Each list opens through open, and its title and row text are checked.
 * The finished row leads to the detail page, and the failed row is deleted by long press and
 * confirmed gone on the server.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.dk.qiao1.acty.EndListActivity;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.api.ApiHabitDetail;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.model.Habit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 25: the finished and the failed habits, a row's detail, and deleting one. */
public class EndListTest extends HabitTestBase {

    /**
     * Clicks a list button on the main screen, starts EndListActivity from the intent that click
     * fired, and waits for rows. An empty list would never satisfy the wait, so this helper only
     * suits lists expected to hold a habit.
     */
    private EndListActivity open(MainActivity m, int button) {
        m.findViewById(button).performClick();
        final EndListActivity e = start(EndListActivity.class, nextStarted()).get();
        waitUntil(() -> rows(e).getChildCount() > 0);
        return e;
    }

    @Test
    public void finishedAndFailedListsOpenDetailAndDelete() {
        user();
        Habit done = add("早起", 1, 1);
        call(new ApiHabitSignToday(app(), done.getHabitId(), 0));
        Habit lost = old(add("跑步", 3, 3));
        call(new ApiHabitSignToday(app(), lost.getHabitId(), 0)); // refused: the habit fails
        MainActivity m = main();
        m.findViewById(R.id.tab_set).performClick();

        EndListActivity e = open(m, R.id.end_list);
        assertText("已完成的目标", e.getWindow().getDecorView(), R.id.title);
        assertEquals("早起", name(e, 0));
        assertText("打卡满1天，目标已达成", row(e, 0), R.id.habit_text);
        row(e, 0).findViewById(R.id.cell_layout).performClick();
        Intent i = nextStarted();
        assertEquals(HabitDetailActivity.class.getName(), i.getComponent().getClassName());
        // The row click hands its habit on through the static Application.tempHabit, so that
        // field, not an intent extra, is what tells the detail page which habit to show.
        assertEquals(done.getHabitId(), Application.tempHabit.getHabitId());

        e = open(m, R.id.lost_list);
        assertText("失败或放弃的目标", e.getWindow().getDecorView(), R.id.title);
        assertEquals("跑步", name(e, 0));
        assertText("打卡0天，未能在3天内达成3次，目标失败", row(e, 0), R.id.habit_text);
        row(e, 0).findViewById(R.id.cell_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // e was reassigned above, so the lambda below needs this final copy to capture.
        final EndListActivity lostList = e;
        waitUntil(() -> "删除成功".equals(toast()) && rows(lostList).getChildCount() == 0);
        // The detail call answering that the habit does not exist shows the delete reached the
        // server, not only the list on screen.
        assertEquals("目标不存在", call(new ApiHabitDetail(app(), lost.getHabitId())));
    }
}
