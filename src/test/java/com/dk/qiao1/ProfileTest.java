/*
 * Checks the "me" tab: user details and pull-to-refresh, nickname changes and their refusals, an
 * avatar change through PictureViewActivity and a picked file, the more-settings screen, and
 * outward links. meTab(boolean) can sign up first and keep the new id in userId for later
 * assertions. It then takes the tab from the base class and idles the main looper so the tab's
 * loading has finished before views are read. Server state is changed through the server helpers
 * between reads, and the results are checked in view text, toasts and HabitSharedPre.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dk.qiao1.acty.MoreSetActivity;
import com.dk.qiao1.acty.PictureViewActivity;
import com.dk.qiao1.acty.SplashActivity;
import com.dk.qiao1.widget.AppTodoGuideDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import javax.imageio.ImageIO;

public class ProfileTest extends AppTest {
    private int userId;

    /**
     * With signUp false, the current user and the userId kept from the earlier call are reused,
     * which is how changeAvatar opens a second tab for the same account.
     */
    private View meTab(boolean signUp) {
        if (signUp) userId = signUp("profile");
        View tab = meTab();
        // Advances the main looper two simulated seconds, running every posted task that falls due
        // in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return tab;
    }

    /**
     * Depth-first search in child order. Returns the first EditText found, or null when the tree
     * holds none.
     */
    private static EditText input(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = input(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * The cast assumes the newest dialog is an AlertDialog. The name goes into the first EditText
     * inside it, and the positive button submits it.
     */
    private void rename(View me, String name) {
        me.findViewById(R.id.user).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        input(d.getWindow().getDecorView()).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    @Test
    public void profileShowsUserAndPullRefreshes() throws Exception {
        View me = meTab(true);
        // A fresh account shows User- plus its id, an id label that starts with NO. plus the id, 0
        // exp with its level name, and the non-VIP text.
        assertEquals("User-" + userId, text(me, R.id.user));
        assertTrue(text(me, R.id.user_id).startsWith("NO." + userId));
        assertEquals("0", text(me, R.id.exp_total));
        assertEquals("番茄新芽", text(me, R.id.exp_name));
        assertEquals(View.VISIBLE, me.findViewById(R.id.text_vip_nonetext).getVisibility());

        // VIP and 35 exp are granted only on the server, so the tab can show them only after the
        // pull-to-refresh below fetches again.
        server.makeVip(userId);
        server.giveExp(userId, 35);
        View pull = me; // the tab's root is its SwipeRefreshLayout: pull it down
        long t = SystemClock.uptimeMillis();
        // The drag goes down at y=10, then 20 moves in 30 px steps to y=600, then up at t+700 ms,
        // for a pull of 590 px.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30)
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Robolectric never ends the spinner's view animation, whose end starts the refresh: end it
        View spinner = ((ViewGroup) pull).getChildAt(1);
        // onAnimationEnd is a non-public method declared on View, so it is reached by reflection
        // and called on the layout's second child, taken here as the spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        // The level name changes only once the refresh lands. The extra idle lets the exp total
        // and VIP line finish updating before they are read.
        waitUntil(() -> text(me, R.id.exp_name).equals("番茄幼苗"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("35", text(me, R.id.exp_total));
        assertEquals(View.VISIBLE, me.findViewById(R.id.vip_text).getVisibility());
        assertTrue(text(me, R.id.vip_text).startsWith("至"));
    }

    @Test
    public void editNickname() {
        View me = meTab(true);
        // The name is sent with spaces around it, and both the shown name and the userName pref
        // must be trimmed.
        rename(me, " 晨读小王 ");
        waitUntil(() -> text(me, R.id.user).equals("晨读小王"));
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        assertEquals("晨读小王", HabitSharedPre.instance().getString("userName"));
    }

    @Test
    public void emptyOrLongNicknameRefused() {
        View me = meTab(true);
        // A name of only spaces counts as empty. The second name is 13 characters, one over the
        // limit the toast gives. After both refusals, the shown name is still the default.
        rename(me, "  ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        rename(me, "一二三四五六七八九十一二三");
        assertEquals("昵称过长，不能超过12个字符", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("User-" + userId, text(me, R.id.user));
    }

    @Test
    public void changeAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        View me = meTab(true);
        me.findViewById(R.id.head).performClick();
        Intent view = nextStarted();
        assertEquals(1, view.getIntExtra("type", 0));
        PictureViewActivity pic = start(PictureViewActivity.class, view).get();
        pic.findViewById(R.id.update_head).performClick();
        Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File jpg = File.createTempFile("album", ".jpg");
        // Writes a real 40x30 JPEG to a temp file and hands its file URI back as the ACTION_PICK
        // result, so the app loads and uploads actual image data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        waitUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
        String head = HabitSharedPre.instance().getString("head");
        // The stored head URL must point to an upload under the server's files path, named with
        // head_ and the user id.
        assertTrue(head.startsWith(server.baseUrl() + "files/head_" + userId + "_"));
        picture(pic.findViewById(R.id.head), 500); // the upload, cropped to 500x500

        // A new tab built for the same user must show the uploaded head, and a click on it must
        // pass that same URL to the viewer.
        View again = meTab(false); // a new "me" tab shows the head the server now has
        picture(again.findViewById(R.id.head), 500);
        again.findViewById(R.id.head).performClick();
        assertEquals(head, nextStarted().getStringExtra("url"));
    }

    @Test
    public void moreSettings() {
        View me = meTab(true);
        me.findViewById(R.id.more_set).performClick();
        MoreSetActivity more = start(MoreSetActivity.class, nextStarted()).get();
        EditText feedback = (EditText) more.findViewById(R.id.feedback_edit);
        // Sending feedback with an empty field only gives a prompt toast. The real send must then
        // clear the field.
        more.findViewById(R.id.feedback_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        feedback.setText("希望增加提醒");
        more.findViewById(R.id.feedback_send).performClick();
        waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", feedback.getText().toString());

        EditText coupon = (EditText) more.findViewById(R.id.coupon_edit);
        coupon.setText("HABIT50");
        more.findViewById(R.id.coupon_send).performClick();
        waitUntil(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        // Entering the same coupon again must be refused as already used, so the server keeps
        // track of redeemed codes.
        coupon.setText("HABIT50");
        more.findViewById(R.id.coupon_send).performClick();
        waitUntil(() -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));

        View sound = more.findViewById(R.id.sound_switch);
        sound.performClick();
        // sound_open is read with a true default, and each click on the switch flips it, off and
        // then on again.
        assertFalse(HabitSharedPre.instance().getBooleanDefTrue("sound_open"));
        sound.performClick();
        assertTrue(HabitSharedPre.instance().getBooleanDefTrue("sound_open"));

        more.findViewById(R.id.logout).performClick();
        // Logout finishes the settings screen, starts SplashActivity and leaves no token stored.
        waitUntil(more::isFinishing);
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(HabitSharedPre.instance().getString("token") == null);
    }

    @Test
    public void todoAppPromotion() {
        View me = meTab(true);
        me.findViewById(R.id.todo_guide).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AppTodoGuideDialog);
        d.findViewById(R.id.go).performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The promotion dialog's go button opens a market details URI by ACTION_VIEW, not a
        // component.
        assertEquals("market://details?id=com.eve.todolist", market.getDataString());
    }

    @Test
    public void developerAndDesignerLinks() {
        View me = meTab(true);
        me.findViewById(R.id.developer).performClick();
        Intent dev = nextStarted();
        me.findViewById(R.id.ui).performClick();
        Intent ui = nextStarted();
        // The developer link names an exact external activity class, while the designer link only
        // checks its package. Each passes its own uid extra.
        assertEquals("com.sina.weibo.page.ProfileInfoActivity", dev.getComponent().getClassName());
        assertEquals("1000000001", dev.getStringExtra("uid"));
        assertEquals("com.sina.weibo", ui.getComponent().getPackageName());
        assertEquals("1000000002", ui.getStringExtra("uid"));
    }
}
