/*
 * Drives the app's PIN lock under Robolectric. A signed-up user with a stored lock_key is sent
 * from SplashActivity to LockActivity, and keypad clicks decide whether MainActivity starts. From
 * the settings tab, a non-VIP user only gets a guide dialog. A VIP user gets LockActivity in set
 * mode, where the PIN must match across two entries, and can later remove it through a confirm
 * dialog. Tests drain the started-intent queue first, so nextStarted only returns intents caused
 * by their own steps.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dk.qiao1.acty.LockActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.SplashActivity;
import com.dk.qiao1.widget.VipGuideDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 (PIN unlock) and 10 (set and remove the PIN). */
public class LockTest extends AppTest {

    /**
     * Stores pin as lock_key before SplashActivity is built. The splash's first started intent
     * must then be LockActivity, and LockActivity is built from that same intent, so it gets
     * whatever extras the splash attached.
     */
    private LockActivity lockFromSplash(String pin) {
        signUp("locked");
        while (nextStarted() != null) ;
        // The drain loop just above discards every intent the sign-up queued, so the nextStarted
        // below can only return the splash's own start.
        HabitSharedPre.instance().setBoolean("is_first_open_731", false);
        HabitSharedPre.instance().setString("lock_key", pin);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(LockActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LockActivity.class, next).setup().get();
    }

    /**
     * Clicks one keypad child per character, found by the tag digit_ plus that character.
     * findViewWithTag returns null when no child has the tag, so a non-digit character ends in a
     * NullPointerException.
     */
    private static void press(Activity lock, String pin) {
        View pad = lock.findViewById(R.id.pin_lock_view);
        for (char c : pin.toCharArray())
            pad.findViewWithTag("digit_" + c).performClick();
    }

    @Test
    public void rightPinUnlocksToMain() {
        LockActivity lock = lockFromSplash("2580");
        press(lock, "2580");
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPinStaysOnTheLock() {
        LockActivity lock = lockFromSplash("2580");
        press(lock, "1234");
        assertFalse(lock.isFinishing());
        assertNull(nextStarted());
        assertEquals("密码错误，请重试", text(lock.getWindow().getDecorView(), R.id.set_pass_text));
    }

    /**
     * The vip flag picks both the account name and whether the server grants VIP before
     * MainActivity loads. The wait for sync_text to have text is what tells the test the settings
     * tab has filled in.
     */
    private ActivityController<MainActivity> setTab(boolean vip) {
        int id = signUp(vip ? "vipuser" : "plainuser");
        if (vip)
            server.makeVip(id);
        while (nextStarted() != null) ;
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_set).performClick();
        waitUntil(() -> text(main.get().getWindow().getDecorView(), R.id.sync_text).length() > 0);
        return main;
    }

    @Test
    public void nonVipGetsTheVipGuide() {
        MainActivity main = setTab(false).get();
        main.findViewById(R.id.set_lock).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipGuideDialog);
        assertNull(nextStarted());
        assertNull(HabitSharedPre.instance().getString("lock_key"));
    }

    @Test
    public void vipSetsThePinTwiceThenRemovesIt() {
        ActivityController<MainActivity> main = setTab(true);
        main.get().findViewById(R.id.set_lock).performClick();
        Intent next = nextStarted();
        // getIntExtra falls back to 0, so this fails if the launch carries no type extra at all.
        assertEquals(1, next.getIntExtra("type", 0));
        // MainActivity is paused and stopped as if the lock screen covered it, so the
        // restart().resume() below replays its return to the foreground, which must relabel
        // set_lock.
        main.pause().stop();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, next).setup().get();
        // Two different PINs reset the setting. The next pair must then match by itself, which
        // shows the first 1357 was not kept.
        press(lock, "1357");
        press(lock, "2468");
        assertEquals("两次输入的不一致，开始重新设置", text(lock.getWindow().getDecorView(), R.id.set_pass_text));
        press(lock, "1357");
        press(lock, "1357");
        assertTrue(lock.isFinishing());
        assertEquals("密码锁设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1357", HabitSharedPre.instance().getString("lock_key"));

        main.restart().resume();
        View setLock = main.get().findViewById(R.id.set_lock);
        assertEquals("取消密码锁", text(setLock.getRootView(), R.id.set_lock));
        setLock.performClick();
        // Once a PIN exists, clicking the entry asks first. Only the positive button of this alert
        // clears lock_key and brings back the original label.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertNull(HabitSharedPre.instance().getString("lock_key"));
        assertEquals("隐私保护", text(setLock.getRootView(), R.id.set_lock));
    }
}
