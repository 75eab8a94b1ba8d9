/*
 * Tests the discover tab: the leaderboard and its user dialog, taking exp bubbles up to the daily
 * limits, soup articles with their view count, article submission, the exp total, feature likes,
 * and the jump to the me tab. circle() signs up and opens the tab, and stores the activity and
 * user id in fields that later checks use. The tab's content comes from the test server, so each
 * test waits for its views to appear before it taps anything. One check calls the server over
 * plain HTTP to read the count the server holds.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.dk.qiao1.acty.GetVipActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.WebActivity;
import com.dk.qiao1.widget.StealExpDialog;
import com.dk.qiao1.widget.StealVipGuideDialog;
import com.dk.qiao1.widget.UserDialog;
import com.dk.qiao1.widget.WaterContainer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** Jobs 32-36: the discover tab (CircleFragment in MainActivity). */
public class CircleTest extends AppTest {
    /**
     * Set by circle() or by a test itself; nameShowsTheMeTab reads the fragment manager through
     * it.
     */
    private MainActivity main;
    /**
     * The id of the user signed up by the current test; the name checks and soupPv use it.
     */
    private int userId;

    /**
     * Returns the discover tab's view after a fresh sign-up; queued intents are cleared so that
     * later taps can be read with nextStarted.
     */
    private View circle() {
        userId = signUp("circle1");
        main = start(MainActivity.class, null).get();
        main.findViewById(R.id.tab_circle).performClick();
        while (nextStarted() != null) ;
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    /**
     * The window content of the most recently shown dialog, whichever class it has.
     */
    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void boardShowsTopUsersAndTapShowsUser() {
        final View root = circle();
        // Board rows are filled only once the board layout is shown, so the test waits for that
        // first.
        waitUntil(() -> root.findViewById(R.id.board_layout).getVisibility() == View.VISIBLE);
        View b1 = root.findViewById(R.id.b_1);
        assertEquals("晨跑的猫", text(b1, R.id.board_name));
        assertEquals("+9", text(b1, R.id.board_today_add));
        assertEquals("番茄达人", text(b1, R.id.board_level_name));
        root.findViewById(R.id.b_2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UserDialog && d.isShowing());
        assertEquals("读书人", text(dialogView(), R.id.name));
        assertEquals("今日番茄增加 6", text(dialogView(), R.id.exp_total));
        ImageView head = dialogView().findViewById(R.id.head);
        // Waits until Picasso puts a 64-pixel-wide head picture into the dialog, and keeps that
        // bitmap to compare with later.
        Bitmap shown = picture(head, 64);
        d.dismiss();
        root.findViewById(R.id.b_7).performClick(); // this user, who has no head picture
        assertEquals("User-" + userId, text(dialogView(), R.id.name));
        // head is the view found during the first showing; the check requires that this view now
        // holds a different bitmap from the one loaded for the second board user.
        assertNotSame(shown, ((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    @Test
    public void stealBubblesUntilTheDaysLimit() {
        View root = circle();
        final WaterContainer water = root.findViewById(R.id.waterContainer);
        // The bubbles appear over time, so each poll also moves the clock 100 ms forward until all
        // six are present.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return water.getChildCount() == 6;
        });
        // the bubbles take their taps once drawn on screen
        water.draw(new Canvas(Bitmap.createBitmap(water.getWidth(), water.getHeight(), Bitmap.Config.ARGB_8888)));
        // The first tap succeeds and shows the other user's name and the amount taken.
        View first = water.getChildAt(0);
        first.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof StealExpDialog);
        assertEquals(View.VISIBLE, dialogView().findViewById(R.id.succeed_view).getVisibility());
        assertEquals("坚持就是胜利", text(dialogView(), R.id.user_name));
        assertEquals("的2点番茄", text(dialogView(), R.id.exp));
        // After 3 seconds the bubble has faded to alpha 0 and the tab's total shows the 2 points
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0f, first.getAlpha(), 0.01f);
        assertEquals("2", text(root, R.id.exp_total));
        // a free user steals twice a day, then is led to VIP
        steal(water.getChildAt(1), StealExpDialog.class);
        // The third tap on a free account shows the VIP guide instead; its go button opens
        // GetVipActivity with rechargeFrom 16.
        steal(water.getChildAt(2), StealVipGuideDialog.class);
        dialogView().findViewById(R.id.go).performClick();
        Intent vip = nextStarted();
        assertEquals(GetVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(16, vip.getIntExtra("rechargeFrom", 0));
        // a VIP steals five times a day, then hears the limit
        server.makeVip(userId);
        // Bubble 2 is tapped again, now as a VIP: taps on bubbles 2, 3 and 4 plus the earlier two
        // make five successful takes.
        for (int i = 2; i < 5; i++) steal(water.getChildAt(i), StealExpDialog.class);
        // The sixth take still opens a StealExpDialog, but it shows the failed view instead of the
        // succeed view.
        steal(water.getChildAt(5), StealExpDialog.class);
        assertEquals(View.VISIBLE, dialogView().findViewById(R.id.failed_view).getVisibility());
        assertEquals(View.GONE, dialogView().findViewById(R.id.succeed_view).getVisibility());
    }

    /**
     * Stores the dialog shown before the tap, so the wait needs a newly shown dialog of the
     * expected class and does not accept the one already on screen.
     */
    private static void steal(View bubble, final Class<? extends Dialog> dialog) {
        final Dialog before = ShadowDialog.getLatestDialog();
        bubble.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && dialog.isInstance(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void soupTapCountsAViewAndOpensIt() throws Exception {
        final View root = circle();
        // Soup rows are filled only once their layout is visible.
        waitUntil(() -> root.findViewById(R.id.soup_layout).getVisibility() == View.VISIBLE);
        assertEquals("21天养成一个习惯", text(root.findViewById(R.id.s_1), R.id.soap_title));
        root.findViewById(R.id.s_1).performClick();
        WebActivity web = start(WebActivity.class, nextStarted()).get();
        assertEquals("21天养成一个习惯", text(web.getWindow().getDecorView(), R.id.title));
        // The tap opens WebActivity with the soup's title and loads its link in the WebView.
        assertEquals("https://example.com/soup/1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The view count is read from the server until it shows 121, since the count request after
        // the tap may still be on its way.
        waitUntil(() -> soupPv() == 121);
    }

    // the count as the server hands it out
    private int soupPv() throws Exception {
        // Posts the form userId and token straight to the soup list endpoint, outside the app's
        // client, so the result is the count the server holds.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "habit/getSoupList").openConnection();
        // Setting doOutput makes HttpURLConnection send a POST with the form body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("userId=" + userId + "&token=" + HabitSharedPre.instance().getString("token")).getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes next() return the whole body at once; an empty body would
            // throw NoSuchElementException.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Takes pv from the first entry of data.list in the JSON answer.
            return JSON.parseObject(body).getJSONObject("data").getJSONArray("list").getJSONObject(0).getIntValue("pv");
        }
    }

    @Test
    public void submitAnArticleLink() {
        final View root = circle();
        waitUntil(() -> root.findViewById(R.id.soup_layout).isShown());
        root.findViewById(R.id.submit_soup).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网页地址不能为空", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.submit_soup).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The link box is the first child of the group inside the dialog's custom view.
        ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("https://example.com/keep-going");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the server has recorded exactly the typed link.
        waitUntil(() -> "https://example.com/keep-going".equals(server.lastSubmittedSoup()));
    }

    @Test
    public void totalShowsTheExpTheHomeLoaded() {
        userId = signUp("circle2");
        // The exp is given before MainActivity starts, so the home tab loads 30 and the discover
        // tab only shows it.
        server.giveExp(userId, 30);
        main = start(MainActivity.class, null).get();
        waitUntil(() -> HabitSharedPre.instance().getInt("exp") == 30);
        main.findViewById(R.id.tab_circle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the number counts up
        assertEquals("30", text(main.getSupportFragmentManager().findFragmentByTag("tab1").getView(), R.id.exp_total));
    }

    @Test
    public void featuresShowAndALikeReloadsThem() {
        View root = circle();
        final ViewGroup features = root.findViewById(R.id.feature_layout);
        // The test waits for four children; the feature under test is the child at index 1.
        waitUntil(() -> features.getChildCount() == 4);
        View first = features.getChildAt(1);
        assertEquals(View.VISIBLE, features.getVisibility());
        assertEquals("日记支持图片", text(first, R.id.feature_text));
        assertEquals("打卡后记录一张照片", text(first, R.id.feature_text2));
        assertEquals("赞 12", text(first, R.id.like_num));
        // After the like, the wait reads the child at index 1 again on every poll, so it sees the
        // count from the reloaded list even if the old row is replaced.
        first.findViewById(R.id.like_num).performClick();
        waitUntil(() -> text(features.getChildAt(1), R.id.like_num).equals("赞 13"));
    }

    @Test
    public void nameShowsTheMeTab() {
        View root = circle();
        assertEquals("User-" + userId, text(root, R.id.name));
        // Tapping the name switches to the me tab: tab2 becomes visible and tab1 is hidden.
        root.findViewById(R.id.name).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab2").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isHidden());
    }
}
