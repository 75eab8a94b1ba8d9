/*
 * Exercises the habit detail page: its fields, calendar and pull-to-refresh, signing today or
 * yesterday, cancelling a sign, renaming and a new icon, the sign time window, the card background
 * and sharing. Most tests make a user and habit, open the page with detail or from a main-list
 * row, and act on views by id. They then check the screen, the latest toast or dialog, and the
 * server's copy through fetch. Changes made straight through the API, such as ApiUpdateHabitName,
 * prove that a refresh really asks the server again. A stale token is set to make the server
 * refuse replies.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.acty.GetVipActivity;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.api.ApiUpdateHabitName;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.widget.SmoothCheckBox;
import com.dk.qiao1.widget.calendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/** Jobs 15, 16 (detail), 17 (detail), 18 (detail), 19, 20, 21, 23; the calendar mend of issue 10. */
public class HabitDetailTest extends HabitTestBase {

    /**
     * Reads the calendar's header bar: child 1 is the month title and children 0 and 2 are the
     * paging arrows. A hidden child gives "", so a missing arrow compares equal to the empty
     * string.
     */
    private static String calendarTitle(HabitDetailActivity d, int child) {
        ViewGroup bar = (ViewGroup) ((ViewGroup) d.findViewById(R.id.habit_calendarView)).getChildAt(0);
        View v = bar.getChildAt(child);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private static boolean checked(HabitDetailActivity d) {
        return ((SmoothCheckBox) d.findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * Opens the page's more menu and fires one item by id. It relies on the click having shown a
     * popup, since getLatestPopupMenu returns the last one created.
     */
    private static void menu(HabitDetailActivity d, int item) {
        d.findViewById(R.id.more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void detailShowsHabitAndPullRefreshes() throws Exception {
        user();
        Habit h = add("跑步", 21, 30);
        call(new ApiHabitSignToday(app(), h.getHabitId(), 0));
        MainActivity m = main();
        row(m, 0).findViewById(R.id.cell_layout).performClick();
        final HabitDetailActivity d = start(HabitDetailActivity.class, nextStarted()).get();
        // The fields are only read once the loading view is gone, since they are filled after the
        // detail reply.
        waitUntil(() -> d.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        View root = d.getWindow().getDecorView();
        assertText("跑步", root, R.id.title);
        assertText("达成目标：30天内打卡至少21天", root, R.id.habit_progress_aim);
        assertText("已打卡1天，连续1天", root, R.id.habit_progress_text);
        // 4% fits one sign out of the 21 needed (1/21 ≈ 4.76%) dropped to a whole percent, not one
        // out of 30 days (3.3%).
        assertText("4%", root, R.id.progress_text);
        assertText("全天可打卡", root, R.id.limit_set_time);
        assertText("加入目标激励计划", root, R.id.deposit_state);
        CalendarDay today = CalendarDay.today();
        assertEquals(today.getYear() + "年" + (today.getMonth() + 1) + "月", calendarTitle(d, 1));
        assertEquals("", calendarTitle(d, 0) + calendarTitle(d, 2)); // one month of signs: no paging
        assertEquals(color(R.color.green_4), dayColor(d.findViewById(R.id.habit_calendarView), today));

        // The rename goes to the server directly, so the page only learns the new name if the pull
        // below fetches it.
        call(new ApiUpdateHabitName("", "晨跑", h.getHabitId()));
        SwipeRefreshLayout refresh = d.findViewById(R.id.refresh);
        pull(refresh);
        waitUntil(() -> text(root, R.id.title).equals("晨跑"));
        // a refresh that fails stops its spinner too
        HabitSharedPre.instance().setString("token", "stale-token");
        pull(refresh);
        waitUntil(() -> "用户登录Token过期".equals(toast()));
        // The failed reply must still end the refresh, or the spinner would keep turning.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void openedByIdTheTitleWaitsForTheHabit() {
        user();
        Habit h = add("跑步", 21, 30);
        HabitSharedPre.instance().setString("token", "stale-token"); // no detail reply brings the habit
        // Only the habit id is passed, so the page must wait for a detail reply to know the habit.
        HabitDetailActivity d = start(HabitDetailActivity.class, new Intent().putExtra("habitId", h.getHabitId())).get();
        waitUntil(() -> "用户登录Token过期".equals(toast()));
        d.findViewById(R.id.title).performClick();
        // Without that reply the title tap opens no edit dialog.
        assertNull(dialog());
    }

    @Test
    public void calendarOfLastSignInFebruaryEndsInFebruary() {
        user();
        Habit h = add("跑步", 21, 30);
        // The signs are set on the local object, so the calendar is built from this list. The last
        // sign is in February 2024, so the calendar ends there and shows no forward arrow. The
        // January sign gives a back arrow, shown as "<".
        h.setSignList(Arrays.asList(CalendarDay.from(2024, Calendar.JANUARY, 20), CalendarDay.from(2024, Calendar.FEBRUARY, 10)));
        HabitDetailActivity d = detail(h);
        assertEquals("2024年2月", calendarTitle(d, 1));
        assertEquals("", calendarTitle(d, 2));
        assertEquals("<", calendarTitle(d, 0));
    }

    @Test
    public void signTodayFromDetailReachesTarget() {
        user();
        HabitSharedPre.instance().setBoolean("sound_open", false);
        // A target of 1 sign in 5 days is met by the single sign made below.
        HabitDetailActivity d = detail(old(add("早起", 1, 5)));
        d.findViewById(R.id.sign_layout).performClick();
        dialog().findViewById(R.id.diary_today).performClick();
        // The success dialog is the one holding habit_days, so the wait ends only once it replaces
        // the sign dialog.
        waitUntil(() -> dialog() != null && dialog().findViewById(R.id.habit_days) != null);
        assertText("早起", dialog(), R.id.habit_name);
        assertText("早起（已完成）", d.getWindow().getDecorView(), R.id.title);
        assertTrue(checked(d));
        assertEquals(color(R.color.green_4), dayColor(d.findViewById(R.id.habit_calendarView), CalendarDay.today()));
        // The flag asks the main list to reload after this page changed a habit.
        assertTrue(Application.tempNeedRefreshList);
        // No vibration from a detail sign, unlike the 200 ms a list sign gives.
        assertEquals(0, shadowOf((Vibrator) d.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void detailSignRefusedAsFailedShowsFailedDialog() {
        user();
        HabitDetailActivity d = detail(old(add("跑步", 3, 3)));
        d.findViewById(R.id.sign_layout).performClick();
        dialog().findViewById(R.id.diary_today).performClick();
        waitUntil(() -> "根据您设定的打卡计划，已无法完成，目标失败".equals(toast()));
        // The failure dialog has an ok button but no habit_days, which tells it apart from the
        // success dialog.
        assertTrue(dialog().findViewById(R.id.ok) != null && dialog().findViewById(R.id.habit_days) == null);
        assertFalse(checked(d));
    }

    @Test
    public void vipSignsYesterdayFromDetailDialog() {
        user();
        Habit h = old(add("跑步", 21, 30));
        vip();
        HabitDetailActivity d = detail(h);
        d.findViewById(R.id.sign_layout).performClick();
        // diary_cancel is the yesterday choice in the sign dialog.
        dialog().findViewById(R.id.diary_cancel).performClick();
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.habit_progress_text).equals("已打卡1天，连续1天"));
        // A VIP is not sent to the VIP purchase page.
        assertNull(nextStarted());
        assertEquals(color(R.color.green_4), dayColor(d.findViewById(R.id.habit_calendarView), yesterday()));
        // Signing yesterday leaves today unsigned on the server.
        assertFalse(fetch(h.getHabitId()).isSignToday());
        d.findViewById(R.id.sign_yesterday).performClick();
        // A second yesterday sign is refused, since yesterday is already signed.
        assertEquals("昨日已打卡，不需要补签", toast());
    }

    @Test
    public void nonVipYesterdayFromDetailGetsVipPages() {
        user();
        Habit h = old(add("跑步", 21, 30));
        HabitDetailActivity d = detail(h);
        d.findViewById(R.id.sign_layout).performClick();
        dialog().findViewById(R.id.diary_cancel).performClick();
        Intent i = nextStarted();
        assertEquals(GetVipActivity.class.getName(), i.getComponent().getClassName());
        // rechargeFrom marks where the VIP page was opened from: 3 for the sign dialog here, 4 for
        // menu item_3 below, and 13 for the list's guide.
        assertEquals(3, i.getIntExtra("rechargeFrom", 0));
        menu(d, R.id.item_3);
        dialog().findViewById(R.id.go).performClick();
        assertEquals(4, nextStarted().getIntExtra("rechargeFrom", 0));
        // Neither path signs yesterday for a user without VIP.
        assertFalse(fetch(h.getHabitId()).isSignYesterday());
    }

    @Test
    public void cancelTodaysSignFromDetail() {
        user();
        Habit h = add("跑步", 21, 30);
        call(new ApiHabitSignToday(app(), h.getHabitId(), 0));
        HabitDetailActivity d = detail(fetch(h.getHabitId()));
        d.findViewById(R.id.sign_layout).performClick();
        // Confirming the cancel closes the detail page.
        click(dialog(), "确定");
        waitUntil(d::isFinishing);
        assertEquals("已取消今日的打卡", toast());
        assertTrue(Application.tempNeedRefreshList);
        assertFalse(fetch(h.getHabitId()).isSignToday());
    }

    @Test
    public void renameAndNewIconFromTitle() {
        user();
        Habit h = add("跑步", 21, 30);
        HabitDetailActivity d = detail(h);
        d.findViewById(R.id.title).performClick();
        final View edit = dialog();
        // The icon rows load after the dialog shows, so row 1 must exist before it is tapped.
        waitUntil(() -> rows(edit).getChildCount() > 0);
        row(edit, 1).findViewById(R.id.habit_image).performClick();
        ((EditText) edit.findViewById(R.id.habit_name)).setText("晨读");
        edit.findViewById(R.id.save).performClick();
        waitUntil(() -> text(d.getWindow().getDecorView(), R.id.title).equals("晨读"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Row 1's icon is stored as the server's files/icon_read.png, the same icon the add page
        // gives its second recommendation.
        assertEquals(server.baseUrl() + "files/icon_read.png", fetch(h.getHabitId()).getHabitIcon());
    }

    @Test
    public void renameRefusesEmptyName() {
        user();
        HabitDetailActivity d = detail(add("跑步", 21, 30));
        menu(d, R.id.item_2);
        ((EditText) dialog().findViewById(R.id.habit_name)).setText(" ");
        dialog().findViewById(R.id.save).performClick();
        assertEquals("请输入目标名称", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the time picker behind one field of the limit dialog, sets the time and confirms it
     * with the positive button.
     */
    private static void pickTime(View limit, int id, int hour, int minute) {
        limit.findViewById(id).performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(hour, minute);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void limitTimeWindowThenAllDay() {
        user();
        Habit h = add("跑步", 21, 30);
        HabitDetailActivity d = detail(h);
        View root = d.getWindow().getDecorView();
        d.findViewById(R.id.limit_set).performClick();
        View limit = dialog();
        pickTime(limit, R.id.set_start, 8, 0);
        pickTime(limit, R.id.set_end, 21, 30);
        limit.findViewById(R.id.set_limit).performClick();
        // The window is shown as HH:mm:ss on both ends; 8:00 and 21:30 become "08:00:00 -
        // 21:30:00".
        waitUntil(() -> text(root, R.id.limit_set_time).equals("08:00:00 - 21:30:00"));
        assertEquals("打卡时间设置成功", toast());
        // The server keeps a non-zero end time once a window is set.
        assertTrue(fetch(h.getHabitId()).getLimitEndTime() > 0);

        d.findViewById(R.id.limit_set).performClick();
        // set_all_day lifts the window, and the label goes back to "全天可打卡".
        dialog().findViewById(R.id.set_all_day).performClick();
        waitUntil(() -> text(root, R.id.limit_set_time).equals("全天可打卡"));
    }

    @Test
    public void limitEndBeforeStartRefused() {
        user();
        HabitDetailActivity d = detail(add("跑步", 21, 30));
        d.findViewById(R.id.limit_set).performClick();
        View limit = dialog();
        pickTime(limit, R.id.set_start, 10, 0);
        pickTime(limit, R.id.set_end, 9, 0);
        // An end of 9:00 before a start of 10:00 is refused at pick time, not at save.
        assertEquals("结束时间不能比开始时间小", toast());
        // The end field keeps 23:59:59, the value it held before the refused pick.
        assertText("23:59:59", limit, R.id.set_end);
    }

    @Test
    public void changeCardBackground() {
        user();
        Habit h = add("跑步", 21, 30);
        HabitDetailActivity d = detail(h);
        d.findViewById(R.id.change_back_image).performClick();
        ((ViewGroup) dialog().findViewById(R.id.back_grid)).getChildAt(2).performClick();
        ImageView back = d.findViewById(R.id.image_current);
        // The card image changes at once, before the server's answer arrives with the toast below.
        assertEquals(R.mipmap.habit_bg3, shadowOf(back.getDrawable()).getCreatedFromResId());
        waitUntil(() -> "背景更换成功".equals(toast()));
        // Child index 2 is stored as backImage 3, so grid positions count from 0 and stored
        // numbers from 1.
        assertEquals(3, fetch(h.getHabitId()).getBackImage());
    }

    @Test
    public void shareAsksPermissionThenSendsCardImage() {
        user();
        HabitDetailActivity d = detail(add("跑步", 21, 30));
        d.findViewById(R.id.share).performClick();
        assertEquals("请授予相关功能的权限", toast());
        // Without write permission, share only asks for it and sends nothing.
        assertTrue(Arrays.asList(shadowOf(d).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());

        // Once the permission is granted, the same tap builds the card image and opens a chooser
        // around an ACTION_SEND intent.
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        d.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file is the saved card: its name starts with hs_ and it is not empty.
        assertTrue(image.getName().startsWith("hs_") && image.length() > 0);
    }
}
