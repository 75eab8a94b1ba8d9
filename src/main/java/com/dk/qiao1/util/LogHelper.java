/*
 * Logs through android.util.Log at five levels, each only while Application.DEBUG is set. The tag
 * is the simple name of the class passed in, and every message starts with logPrefix. A null text
 * is dropped before the debug check.
 */
package com.dk.qiao1.util;

import android.util.Log;

import com.dk.qiao1.Application;

/**
 * 日志记录工具
 */

public class LogHelper {

    /**
     * For example, i(Foo.class, "x") logs tag "Foo" with the text "logger x".
     */
    private static String logPrefix = "logger ";

    public static void i(Class clazz, String text) {
        if (text == null) {
            return;
        }
        if (Application.DEBUG) {
            Log.i(clazz.getSimpleName(), logPrefix + text);
        }
    }

    public static void v(Class clazz, String text) {
        if (text == null) {
            return;
        }
        if (Application.DEBUG) {
            Log.v(clazz.getSimpleName(), logPrefix + text);
        }
    }

    public static void d(Class clazz, String text) {
        if (text == null) {
            return;
        }
        if (Application.DEBUG) {
            Log.d(clazz.getSimpleName(), logPrefix + text);
        }
    }

    public static void e(Class clazz, String text) {
        if (text == null) {
            return;
        }
        if (Application.DEBUG) {
            Log.e(clazz.getSimpleName(), logPrefix + text);
        }
    }

    public static void w(Class clazz, String text) {
        if (text == null) {
            return;
        }
        if (Application.DEBUG) {
            Log.w(clazz.getSimpleName(), logPrefix + text);
        }
    }

}
