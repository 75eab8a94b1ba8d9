/*
 * Configures the server with a newer version and checks three things. MainActivity shows an
 * AlertDialog carrying the version name and notes. The positive button then starts an ACTION_VIEW
 * intent for the APK link.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dk.qiao1.acty.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UpdateTest extends AppTest {

    /**
     * Joins the text of every TextView in the tree depth first, each followed by "|". This lets
     * contains checks match wherever the dialog places title and message. Non-text views add
     * nothing, but their children are still visited.
     */
    private static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        // Version code 2 with name 1.1, the release notes, and the download link checked at the
        // end.
        server.setUpdate(2, "1.1", "修复了打卡提醒", "http://files.example/habit-1.1.apk");
        signUp("updater");
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        while (nextStarted() != null) ;
        start(MainActivity.class, null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String shown = texts(d.getWindow().getDecorView());
        assertTrue(shown, shown.contains("发现新版本 v1.1") && shown.contains("修复了打卡提醒"));
        // The positive button starts the download intent rather than a download inside the app.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://files.example/habit-1.1.apk", download.getDataString());
    }
}
