package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.acty.LoginActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.api.ApiUser;
import com.dk.qiao1.model.ExpNotes;
import com.dk.qiao1.model.Goods;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.model.User;
import com.dk.qiao1.tableWidget.HabitWidget;
import com.dk.qiao1.tableWidget.WidgetHabitUtil;
import com.dk.qiao1.tableWidget.WidgetSetService;
import com.dk.qiao1.widget.UserDialog;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Every layout, screen, dialog, list cell and widget view builds; the login and habit list screens drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutsTest extends AppTest {

    @Test
    public void everyLayoutInflatesInTheTheme() throws Exception {
        Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> faults = new ArrayList<String>();
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files.length > 50);
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                assertNotNull(LayoutInflater.from(themed).inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(themed), false));
            } catch (Throwable e) {
                faults.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), faults);
    }

    /** Looked-up ids that are missing or of another type make onCreate / onCreateViewHolder throw. */
    @Test
    public void everyScreenDialogAndCellBuilds() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Habit habit = RulesTest.signedHabit("读书");
        Context app = RuntimeEnvironment.getApplication();
        Goods goods = new Goods();
        goods.setGoodsName("番茄书签");
        goods.setInventory(3);
        Application.tempHabit = Application.tempDepositHabit = habit;
        Application.tempGoods = goods;
        Application.tempSoupUrl = "file:///android_asset/user_agreement.html";
        Application.tempSoupTitle = "用户协议";
        Application.tempSignDiary = null;
        Intent extras = new Intent().putExtra("habitId", habit.getHabitId()).putExtra("habitName", habit.getName())
                .putExtra("url", "http://127.0.0.1:1/p.png").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        List<String> faults = new ArrayList<String>();

        ActivityInfo[] acts = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : acts) {
            try {
                start(Class.forName(info.name).asSubclass(Activity.class), new Intent(extras).setClassName(app, info.name));
                settle();
            } catch (Throwable e) {
                faults.add(info.name + ": " + e);
            }
        }

        Activity host = start(LoginActivity.class, new Intent()).get();
        for (Class<?> c : classes("widget", "Dialog")) {
            try {
                Constructor<?> k = c.getConstructors()[0];
                for (Constructor<?> x : c.getConstructors())
                    if (x.getParameterTypes().length > k.getParameterTypes().length) k = x;
                List<Object> args = new ArrayList<Object>();
                for (Class<?> t : k.getParameterTypes())
                    args.add(t == Context.class ? host : t == Habit.class ? habit : t == Goods.class ? goods
                            : t == ExpNotes.class ? new ExpNotes() : t == String.class ? "x" : t == int.class ? 1
                            : t == boolean.class ? true : null);
                Dialog d = (Dialog) k.newInstance(args.toArray());
                if (d instanceof UserDialog)
                    ((UserDialog) d).showUser((User) call(new ApiUser(app)));
                else
                    d.show();
                settle();
                d.dismiss();
            } catch (Throwable e) {
                faults.add(c.getName() + ": " + e);
            }
        }

        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        for (Class<?> c : classes("adapter", "Adapter")) {
            try {
                Constructor<?> k = c.getConstructors()[0];
                List<Object> args = new ArrayList<Object>();
                for (Class<?> t : k.getParameterTypes())
                    args.add(t == Context.class ? host : t == String.class ? "读书" : t == int.class ? 1 : null);
                RecyclerView.Adapter<?> adapter = (RecyclerView.Adapter<?>) k.newInstance(args.toArray());
                for (int type = 0; type < 3; type++)
                    adapter.onCreateViewHolder(parent, type);
            } catch (Throwable e) {
                faults.add(c.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), faults);
    }

    /** The widget (logged out, not VIP, VIP) and its list row as a launcher applies them; every id they set is in the layout. */
    @Test
    public void widgetViewsApply() {
        Habit h = RulesTest.signedHabit("跑步");
        Context app = RuntimeEnvironment.getApplication();
        HabitSharedPre p = HabitSharedPre.instance();
        String token = p.getString("token");
        p.setString("token", null);
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        int id = awm.createWidget(HabitWidget.class, R.layout.widget_layout);
        assertEquals("您尚未登录", text(widget(awm, id), R.id.tip));
        p.setString("token", token);
        p.setBoolean("isVip", false);
        HabitWidget.updateWidgetView(app, AppWidgetManager.getInstance(app));
        assertEquals("升级高级账户，解锁全部功能", text(widget(awm, id), R.id.tip));
        p.setBoolean("isVip", true);
        WidgetHabitUtil.updateHabitList(app, new ArrayList<Habit>(Arrays.asList(h)));
        assertEquals(View.VISIBLE, widget(awm, id).findViewById(R.id.list_view).getVisibility());

        RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(WidgetSetService.class).create().get()
                .onGetViewFactory(new Intent());
        f.onCreate();
        f.onDataSetChanged();
        assertEquals(1, f.getCount());
        RemoteViews row = f.getViewAt(0);
        assertIdsFound(row, row.apply(app, new FrameLayout(app)));
    }

    private static View widget(ShadowAppWidgetManager awm, int id) {
        Map<Integer, Object> infos = ReflectionHelpers.getField(awm, "widgetInfos");
        assertIdsFound(ReflectionHelpers.<RemoteViews>getField(infos.get(id), "lastRemoteViews"), awm.getViewFor(id));
        return awm.getViewFor(id);
    }

    @Test
    public void loginAndHabitListScreensDraw() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        draw(start(LoginActivity.class, new Intent()).get(), "target/login.png");
        RulesTest.signedHabit("每天读书");
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        final MainActivity main = start(MainActivity.class, new Intent()).get();
        waitUntil(() -> {
            RecyclerView list = main.findViewById(R.id.recycler);
            return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.habit_calendarView) != null;
        });
        settle();
        draw(main, "target/habit_list.png");
    }

    private static void draw(Activity a, String path) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BufferedImage back = ImageIO.read(new File(path));
        assertEquals(480, back.getWidth());
        int first = back.getRGB(0, 0), differing = 0;
        for (int y = 0; y < 800; y += 4)
            for (int x = 0; x < 480; x += 4)
                if (back.getRGB(x, y) != first) differing++;
        assertTrue(path + " is nearly one colour", differing > 2000);
    }

    /** Every view id the RemoteViews' actions target is in the applied view. */
    private static void assertIdsFound(RemoteViews views, View root) {
        List<Object> actions = ReflectionHelpers.getField(views, "mActions");
        for (Object action : actions) {
            int viewId = ReflectionHelpers.getField(action, "mViewId");
            assertNotNull("missing id " + root.getResources().getResourceEntryName(viewId), root.findViewById(viewId));
        }
    }

    /** The project's classes named *suffix in one package, from the compiled classes. */
    private static List<Class<?>> classes(String pkg, String suffix) throws ClassNotFoundException {
        List<Class<?>> list = new ArrayList<Class<?>>();
        String[] names = new File("target/classes/com/dk/qiao1/" + pkg).list();
        Arrays.sort(names);
        for (String n : names)
            if (n.endsWith(suffix + ".class") && !n.contains("$"))
                list.add(Class.forName("com.dk.qiao1." + pkg + "." + n.replace(".class", "")));
        assertTrue(list.size() > 5);
        return list;
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
