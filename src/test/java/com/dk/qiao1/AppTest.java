package com.dk.qiao1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.acty.LoginActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.api.AbsApi;
import com.dk.qiao1.api.ApiAccountSignUp;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.stub.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: the real app under Robolectric talking to the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    /** Runs in the sandbox before the first Application, so HttpRestClient and PicUploadManager read these URLs. */
    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("habit.base.url", server.baseUrl());
            System.setProperty("habit.files.url", server.baseUrl() + "files/");
        }
    }

    @Before
    public void freshState() {
        server.reset();
        HabitSharedPre.instance().init(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Lets answers still on their way land in this test rather than in the next one. */
    @After
    public void letLateAnswersLand() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds; the server answers on other threads. */
    protected static void waitUntil(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!cond.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs up a new account through LoginActivity's own success path; returns its userId. */
    protected static int signUp(final String account) {
        HabitSharedPre.instance().setString("token", null); // else a second sign-up returns at once
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HttpRestClient.api(new ApiAccountSignUp(login, account, "pw123456"), login);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return HabitSharedPre.instance().getString("token") != null;
            }
        });
        return HabitSharedPre.instance().getInt("userId");
    }

    /** Sends one request through the app's own client: {true, entity} or {false, refusal}. */
    protected static Object[] answer(AbsApi api) {
        final Object[] r = new Object[2];
        HttpRestClient.api(api, new OnApiListener() {
            public void Success(String name, Object o) { r[1] = o; r[0] = true; }
            public void Failed(String name, String msg) { r[1] = msg; r[0] = false; }
        });
        waitUntil(() -> r[0] != null);
        return r;
    }

    /** Setup: one request that must succeed; returns its parsed answer. */
    protected static Object call(AbsApi api) {
        Object[] r = answer(api);
        if (!(Boolean) r[0]) throw new AssertionError("refused: " + r[1]);
        return r[1];
    }

    /** Opens MainActivity on its "me" tab (SetFragment) and waits for habit/user; returns the tab's view. */
    protected static View meTab() {
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        while (nextStarted() != null) ;
        MainActivity main = start(MainActivity.class, null).get();
        main.findViewById(R.id.tab_set).performClick();
        final View tab = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        waitUntil(() -> text(tab, R.id.sync_text).length() > 0);
        return tab;
    }

    /** Waits for Picasso to put a picture this wide into the view; it delivers only as the main clock moves on. */
    protected static Bitmap picture(final ImageView view, final int width) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width;
        });
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The swipe a user makes to pull a list down: the spinner shows and the refresh starts. */
    protected static void pull(SwipeRefreshLayout s) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /** Clicks the shown text under root (dialog choices, menu rows). */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\"");
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
