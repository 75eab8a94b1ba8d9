/*
 * Shows toasts from a String, a SpannableString or a string resource id, with a short, long or
 * caller-given duration. Each method catches any exception thrown while building or showing the
 * toast and only prints its stack trace, so a failed toast never reaches the caller.
 */
package com.dk.qiao1.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.Toast;

/**
 * Toast统一管理类
 */

public class ToastHelper {
    public static void show(Context context, SpannableString text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLong(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resId must name a string resource. An unknown id throws while the text is looked up, and
     * that exception is caught here.
     */
    public static void show(Context context, int resId) {
        try {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * duration is handed straight to Toast, which takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String text, int duration) {
        try {
            Toast.makeText(context, text, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void show(Context context, int resId, int duration) {
        try {
            Toast.makeText(context, resId, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
