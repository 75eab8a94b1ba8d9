package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dk.qiao1.acty.GoodsDetailActivity;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.acty.LoginActivity;
import com.dk.qiao1.model.Goods;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.tableWidget.WidgetHabitUtil;
import com.dk.qiao1.widget.SmoothCheckBox;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.dk.qiao1.widget.loadingButton.CircularProgressButton;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The project's own views: calendar day and grid, check box, progress button, exchange form. */
public class ViewsTest extends AppTest {

    @Test
    public void calendarDayIsEqualByDayWithZeroBasedMonth() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.FEBRUARY, 29, 23, 50);
        CalendarDay late = CalendarDay.from(c.getTime());
        c.set(2024, Calendar.FEBRUARY, 29, 0, 5);
        assertEquals(CalendarDay.from(c.getTime()), late);
        assertEquals(CalendarDay.from(2024, 1, 29), late);
        assertEquals(CalendarDay.from(2024, 1, 29).hashCode(), late.hashCode());
        assertNotEquals(CalendarDay.from(2024, 2, 29), late);
        assertEquals(1, late.getMonth());
        assertEquals(Calendar.MARCH, CalendarDay.from(2024, 2, 1).getCalendar().get(Calendar.MONTH));
        // the widget keeps the list as fastjson text and reads the days back
        Habit h = new Habit();
        h.setSignList(Arrays.asList(late, CalendarDay.today()));
        WidgetHabitUtil.updateHabitList(RuntimeEnvironment.getApplication(), new ArrayList<Habit>(Arrays.asList(h)));
        assertEquals(h.getSignList(), WidgetHabitUtil.getHabitList().get(0).getSignList());
    }

    @Test
    public void detailCalendarMarksSignedDaysAndTheBoxDoesNotToggle() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application.tempHabit = RulesTest.signedHabit("读书");
        Activity a = start(HabitDetailActivity.class, new Intent()).get();
        settle();
        View root = a.findViewById(R.id.habit_calendarView);
        CalendarDay today = CalendarDay.today();
        int green1 = ContextCompat.getColor(a, R.color.green_1), green4 = ContextCompat.getColor(a, R.color.green_4);
        assertEquals(green4, color(cell(root, today)));
        assertEquals(green1, color(cell(root, CalendarDay.from(today.getYear(), today.getMonth(), today.getDay() > 2 ? 1 : 25))));
        assertEquals("已打卡2天，连续2天", text(a.getWindow().getDecorView(), R.id.habit_progress_text));

        SmoothCheckBox box = a.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        box.performClick();
        assertTrue(box.isChecked());
        SmoothCheckBox free = new SmoothCheckBox(a);
        free.performClick();
        assertTrue(free.isChecked());
    }

    @Test
    public void getCodeButtonShowsTheCountdownAsItsIdleText() {
        LoginActivity a = start(LoginActivity.class, new Intent()).get();
        ((EditText) a.findViewById(R.id.phone_input)).setText("13800138000");
        final CircularProgressButton btn = a.findViewById(R.id.get_code);
        btn.performClick();
        waitUntil(() -> "59s".equals(btn.getText().toString()));
        assertFalse(btn.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58s", btn.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", btn.getText().toString());
        assertTrue(btn.isEnabled());
    }

    @Test
    public void goodsExchangeFormRefusesAnEmptyAddress() {
        Goods g = new Goods();
        g.setGoodsId(1);
        g.setGoodsName("番茄书签");
        g.setExpPrice(60);
        g.setInventory(20);
        Application.tempGoods = g;
        Activity a = start(GoodsDetailActivity.class, new Intent()).get();
        CircularProgressButton exchange = a.findViewById(R.id.exchange);
        exchange.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.person_name)).setText("张三");
        ((EditText) d.findViewById(R.id.person_phone)).setText("13800138000");
        ((EditText) d.findViewById(R.id.person_address)).setText("  ");
        d.findViewById(R.id.confirm).performClick();
        assertEquals("请填写姓名、手机号和收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(0, exchange.getProgress());
    }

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
        ForegroundColorSpan[] spans = ((Spanned) t).getSpans(0, t.length(), ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }
}
