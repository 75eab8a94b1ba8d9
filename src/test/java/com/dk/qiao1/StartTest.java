/*
 * Checks the first-open guide on SplashActivity, the splash's routing, the agreement dialog on the
 * first home screen, and logout when the server rejects the saved token. Shared state lives in
 * HabitSharedPre. The is_first_open_731 flag decides between guide and routing, signUp provides
 * token and userId, and show_agreement and lock_key steer the later screens. Started activities
 * are only recorded as intents, so each test reads them back with nextStarted and drains earlier
 * ones where a new route must be seen.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.dk.qiao1.acty.LockActivity;
import com.dk.qiao1.acty.LoginActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.SplashActivity;
import com.dk.qiao1.widget.AgreementDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1 (first-open guide), 2 (routing after the splash), 8 (agreement), 11 (session expired). */
public class StartTest extends AppTest {

    @Test
    public void firstOpenGuidePlaysTheConfigVideoThenBeginLeadsToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The guide is ready once its skip button becomes visible.
        waitUntil(() -> splash.findViewById(R.id.skip).getVisibility() == View.VISIBLE);
        // Advancing the main-looper clock one second lets delayed guide steps run before the mute
        // button is pressed.
        idle(1);
        splash.findViewById(R.id.media_guide_mute_btn).performClick();
        VideoView video = splash.findViewById(R.id.video_view);
        // The video address comes from the config the server serves.
        assertEquals("http://files.example/guide.mp4", shadowOf(video).getVideoURIString());
        // The shadow VideoView does not play, so completion is simulated by calling the listener
        // it captured.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle(1);
        View begin = splash.findViewById(R.id.begin);
        assertEquals(View.VISIBLE, begin.getVisibility());
        begin.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // getBooleanDefTrue reads true when the key was never set, so false proves the guide wrote
        // the flag.
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731"));
    }

    @Test
    public void skippingTheVideoThroughItsDialogLeadsToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.findViewById(R.id.skip).getVisibility() == View.VISIBLE);
        // Skip opens a confirmation dialog; its cancel button is the one that leaves the guide.
        splash.findViewById(R.id.skip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("is_first_open_731"));
    }

    @Test
    public void leavingTheFirstOpenGuideAndComingBackGoesOnWithIt() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> c.get().findViewById(R.id.skip).getVisibility() == View.VISIBLE);
        // Simulates leaving the app mid-guide and returning: the splash must neither route nor
        // finish, and the guide stays up.
        c.pause().stop().restart().start().resume();
        assertNull(nextStarted());
        assertFalse(c.get().isFinishing());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.skip).getVisibility());
    }

    @Test
    public void splashRoutesByTokenAndLock() {
        // Marks first open as done so the splash routes instead of showing the guide.
        HabitSharedPre.instance().setBoolean("is_first_open_731", false);
        // With no token saved, routing goes to login.
        assertEquals(LoginActivity.class.getName(), routed());
        signUp("router");
        // Drains intents fired during signUp so `routed` reads the splash's own.
        drainStarted();
        // an old non-VIP account: the splash ad is tried, the stand-in has none, the app goes on
        HabitSharedPre.instance().setLong("createTime", 0);
        assertEquals(MainActivity.class.getName(), routed());
        // A saved lock key sends the splash to LockActivity even with a valid token.
        HabitSharedPre.instance().setString("lock_key", "2580");
        assertEquals(LockActivity.class.getName(), routed());
    }

    @Test
    public void agreementShowsOnFirstHomeUntilAccepted() {
        signUp("agree");
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AgreementDialog && d.isShowing());
        d.findViewById(R.id.go).performClick();
        assertFalse(d.isShowing());
        // Accepting the agreement stores show_agreement as true.
        assertTrue(HabitSharedPre.instance().getBoolean("show_agreement"));
        // Records how many dialogs were shown so far so the loop checks only those from the second
        // home screen.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> true);
        for (Dialog later : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size()))
            assertFalse(later instanceof AgreementDialog);
    }

    @Test
    public void expiredTokenLogsOutToTheSplash() {
        signUp("expired");
        drainStarted();
        // Marks the agreement accepted so no dialog interferes with the logout.
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        // A token the server does not know, which makes the first authenticated call fail.
        HabitSharedPre.instance().setString("token", "stale-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(main::isFinishing);
        Intent next = nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP is tested as a bit in the flags, since other flags may be set alongside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("用户登录Token过期", ShadowToast.getTextOfLatestToast());
        // Logout clears both the token and the user id.
        assertNull(HabitSharedPre.instance().getString("token"));
        assertEquals(0, HabitSharedPre.instance().getInt("userId"));
    }

    /**
     * Builds a fresh splash and returns the class it routes to first. The one-element array lets
     * the lambda store the intent it polled.
     */
    private static String routed() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0].getComponent().getClassName();
    }

    /**
     * Discards every recorded started intent.
     */
    private static void drainStarted() {
        while (nextStarted() != null) ;
    }

    /**
     * Advances the main-looper clock, running any posted tasks that fall due in that span.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
