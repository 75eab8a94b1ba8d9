/*
 * Checks the home-screen habit widget as a launcher would show it. The widget is created through
 * ShadowAppWidgetManager, and its content is refreshed by opening the home screen, whose
 * habit-list load also updates the widget. `list` digs the RemoteViewsFactory out of Robolectric's
 * adapter and drives it by hand, keeping it in the `factory` field. `tapCheck` replays a check tap
 * from that factory's row. The last test covers the configure screen, which cancels without login
 * or VIP and returns the widget id once both hold.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.SplashActivity;
import com.dk.qiao1.api.ApiAddHabit;
import com.dk.qiao1.tableWidget.HabitWidget;
import com.dk.qiao1.tableWidget.HabitWidgetConfigure;
import com.dk.qiao1.util.Util;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends AppTest {
    /**
     * Set by addWidget and reused by every later widget lookup.
     */
    private ShadowAppWidgetManager widgets;
    private int widget;
    /**
     * Captured by each `list` call and read by tapCheck, so tapCheck needs `list` to have run
     * first.
     */
    private RemoteViewsService.RemoteViewsFactory factory;

    private View addWidget() {
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // a reapplied view has no host: no list
        widget = widgets.createWidget(HabitWidget.class, R.layout.widget_layout);
        return widgetView();
    }

    private View widgetView() {
        View v = widgets.getViewFor(widget);
        // Explicit measure and layout at 320x400 make the ListView create the child rows that
        // `row` reads.
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 400);
        return v;
    }

    /** Opens the app's home, whose habit list load also refreshes the widget. */
    private void openHome() {
        // Clearing the cache first lets the wait below detect this particular load finishing.
        HabitSharedPre.instance().setString("last_habit_list_cache", null);
        start(MainActivity.class, null);
        waitUntil(() -> HabitSharedPre.instance().getString("last_habit_list_cache") != null);
    }

    private void addHabit(String name) {
        // Adds a habit through the API for the signed-in user; the row later shows its target as
        // 0/30.
        call(new ApiAddHabit(RuntimeEnvironment.getApplication(), name, "", "21", "30"));
    }

    /**
     * The widget's list as the launcher shows it: on binding WidgetSetService and after each
     * notifyAppWidgetViewDataChanged the host calls the factory's onDataSetChanged, which
     * Robolectric's RemoteViewsAdapter leaves out; this does that call.
     */
    private ListView list() throws Exception {
        ListView list = (ListView) widgetView().findViewById(R.id.widget_list);
        list.getAdapter().getCount();
        // Reads the inner adapter held by the adapter's shadow, then the factory that adapter
        // captured.
        Field a = Shadow.extract(list.getAdapter()).getClass().getDeclaredField("adapter");
        a.setAccessible(true);
        Object adapter = a.get(Shadow.extract(list.getAdapter()));
        Field f = adapter.getClass().getDeclaredField("val$remoteViewsFactory");
        f.setAccessible(true);
        factory = (RemoteViewsService.RemoteViewsFactory) f.get(adapter);
        // Reloads the factory's rows, as a launcher would after a data change.
        factory.onDataSetChanged();
        // Setting the same adapter again makes the ListView drop its old rows and rebind them.
        list.setAdapter(list.getAdapter());
        widgetView();
        return list;
    }

    /**
     * Searches the class and its superclasses for a declared field. NoSuchFieldException is
     * rethrown only once the top of the hierarchy is reached.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /**
     * The host's answer to a tap on row 0's check: the list's template PendingIntent sent with the
     * check's fill-in intent. (Robolectric's list rows lack the collection flag, so the tap itself
     * is refused.)
     */
    private void tapCheck(ListView list) throws Exception {
        Intent fillIn = null;
        // Scans row 0's RemoteViews actions for a click response on habit_sign. The last match
        // supplies the fill-in intent, and fillIn stays null if none matches.
        for (Object action : (List<?>) field(factory.getViewAt(0), "mActions")) {
            if (field(action, "mViewId").equals(R.id.habit_sign) && action.getClass().getSimpleName().equals("SetOnClickResponse"))
                fillIn = (Intent) field(field(action, "mResponse"), "mFillIntent");
        }
        ((PendingIntent) list.getTag()).send(RuntimeEnvironment.getApplication(), 0, fillIn);
    }

    private static String row(ListView list, int id) {
        // Always reads the first row, whatever `id` names.
        return text(list.getChildAt(0), id);
    }

    @Test
    public void widgetShowsLoginTipVipTipThenHabits() throws Exception {
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        View w = addWidget();
        // Before login, the widget shows its tip panel with the not-logged-in text.
        assertEquals(View.VISIBLE, w.findViewById(R.id.tip_view).getVisibility());
        assertEquals("您尚未登录", text(w, R.id.tip));

        int id = signUp("widgeteer");
        // Logged in without VIP, the tip changes to the upgrade prompt.
        openHome();
        assertEquals("升级高级账户，解锁全部功能", text(widgetView(), R.id.tip));

        server.makeVip(id);
        addHabit("晨跑");
        openHome();
        w = widgetView();
        // As VIP with a habit, the tip hides and the title shows today's month and day.
        assertEquals(View.GONE, w.findViewById(R.id.tip_view).getVisibility());
        assertEquals(Util.getDateStrMd(System.currentTimeMillis()), text(w, R.id.widget_title));
        ListView list = list();
        assertEquals(1, list.getCount());
        assertEquals("晨跑", row(list, R.id.habit_name));
        // A new habit shows 0 of its 30 check-ins.
        assertEquals("0/30", row(list, R.id.habit_num));
    }

    @Test
    public void widgetCheckSignsAndRefreshRedraws() throws Exception {
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        server.makeVip(signUp("widgetsign"));
        addHabit("阅读");
        addWidget();
        openHome();
        tapCheck(list());
        waitUntil(() -> "打卡成功".equals(ShadowToast.getTextOfLatestToast()));
        // `list` is called on every poll, so each check reloads the factory and sees the new
        // count.
        waitUntil(() -> row(list(), R.id.habit_num).equals("1/30"));

        View before = widgetView();
        before.findViewById(R.id.widget_refresh).performClick();
        waitUntil(() -> "Refreshed".equals(ShadowToast.getTextOfLatestToast()));
        // Refresh rebuilds the widget views, so the host holds a new view object that still shows
        // the signed count.
        assertNotSame(before, widgets.getViewFor(widget));
        assertEquals("1/30", row(list(), R.id.habit_num));
    }

    private Activity configure() {
        // Widget id 7 is the value expected back in the OK result.
        Intent i = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        return start(HabitWidgetConfigure.class, i).get();
    }

    @Test
    public void addingWidgetNeedsLoginAndVip() {
        Activity c = configure();
        // Without login, the configure screen sends the user to the splash, cancels and finishes.
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());

        int id = signUp("configurer");
        while (nextStarted() != null) ;
        c = configure();
        c.findViewById(R.id.vipBtn).performClick();
        // Logged in but not VIP, the VIP button starts an intent flagged toVip, and the result
        // stays cancelled.
        assertTrue(nextStarted().getBooleanExtra("toVip", false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());

        server.makeVip(id);
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        openHome();
        c = configure();
        // Once VIP and after a home load, configuring succeeds at once and echoes the widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(7, shadowOf(c).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
