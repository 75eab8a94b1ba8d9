/*
 * Launches SplashActivity, lets its timed routing run, then builds whichever activity it started,
 * using the recorded intent so extras arrive. It prints that screen's class and every shown
 * non-empty text depth first, then renders the decor view into a 480x800 PNG. NATIVE graphics mode
 * makes Robolectric draw with the real graphics stack, so the bitmap holds actual pixels.
 */
package com.dk.qiao1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dk.qiao1.acty.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs SplashActivity against the stand-in server, goes on to the screen it
 * routes to, prints that screen's class and visible texts and saves target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> true);
        // The 1.5 s real sleep between waits gives the splash's delayed routing time to fire
        // before the started intent is read.
        Thread.sleep(1500);
        waitUntil(() -> true);
        Intent next = nextStarted();
        // With no started intent, the splash itself is printed and saved.
        if (next != null)
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitUntil(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // The decor view is measured and laid out exactly at 480x800 so drawing fills the bitmap
        // of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; try-with-resources closes the stream even
        // if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so one check at the top prunes
     * whole hidden subtrees.
     */
    private static void printTexts(View v) {
        if (!v.isShown())
            return;
        // TextViews with empty text are skipped, so only visible wording is printed.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
