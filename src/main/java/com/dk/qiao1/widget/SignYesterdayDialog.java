/*
 * Centered prompt with two choices, each reported through OnSignListener before the dialog closes.
 * The today button gets a gradient background built from theme color attributes when the dialog is
 * created. The view with id diary_cancel triggers the yesterday callback. With a null listener,
 * either button still closes the dialog.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.qiao1.R;
import com.dk.qiao1.util.ViewUtil;

public class SignYesterdayDialog  extends Dialog {
    Context context;
    Button signToday;
    FontTextView signYesterday;

    private OnSignListener onSignListener;

    public SignYesterdayDialog(Context context, OnSignListener onSignListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onSignListener=onSignListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_yesterday);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        signToday=findViewById(R.id.diary_today);
        signYesterday=findViewById(R.id.diary_cancel);
        // The gradient runs from the theme's color_3 to color_4 with a 10-pixel corner radius, so
        // it follows the active theme of the context.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColors(new int[]{ViewUtil.getAttrColor(context, R.attr.color_3),
                ViewUtil.getAttrColor(context, R.attr.color_4)});
        signToday.setBackground(drawable);
        signToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSignListener!=null){
                    onSignListener.onSignToday();
                }
                dismiss();
            }
        });
        signYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSignListener!=null){
                    onSignListener.onSignYesterday();
                }
                dismiss();
            }
        });
    }


    /**
     * Touching outside closes the dialog without calling either method.
     */
    public interface OnSignListener{
        void onSignToday();
        void onSignYesterday();
    }

}
