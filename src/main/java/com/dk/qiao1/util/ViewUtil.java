/*
 * Small view helpers: reading a theme color attribute, resolving a color resource, a horizontal
 * shake animation, resizing a view and showing the soft keyboard. None keeps state.
 */
package com.dk.qiao1.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

/**
 * 视图相关工具
 */
public class ViewUtil {

    /**
     * 取当前主题里的颜色属性，如 R.attr.color_4
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        // Black is returned when the current theme does not define the attribute.
        int color = a.getColor(0, Color.BLACK);
        // TypedArray is a pooled object and has to be recycled after reading.
        a.recycle();
        return color;
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * 左右抖动，用于输入错误提示
     */
    public static void shakeView(Context context, View view) {
        // CycleInterpolator(4) runs a sine over the 8dp delta four times in 500 ms, so the view
        // swings between about -8dp and +8dp and ends where it started.
        TranslateAnimation shake = new TranslateAnimation(0, Util.dpToPixel(context, 8), 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(500);
        view.startAnimation(shake);
    }

    /**
     * 设置宽高（父布局为 RelativeLayout）
     */
    public static void reSizeRelativeLayout(View view, int width, int height) {
        // The existing params are reused and changed in place, so they keep the parent's type; the
        // view must already have layout params.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void openSoftKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // The keyboard is shown only for a focused view; without focus nothing happens.
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
