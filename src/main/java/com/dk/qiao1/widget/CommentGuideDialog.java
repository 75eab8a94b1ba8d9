/*
 * Dialog asking the user to rate the app. Its "go" button sets the comment_click preference and
 * then tries to open this app's page in an app market. The dialog closes only when the market
 * opens; otherwise it shows a toast and stays open.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.util.ToastHelper;

/**
 * Rating prompt: "go" opens this app's market page and sets comment_click, which stops the
 * prompt in HabitListFragment.
 */
public class CommentGuideDialog extends Dialog {
    private Context context;

    public CommentGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the market is tried, so it stays set even when no market
                // app can open the link.
                HabitSharedPre.instance().setBoolean("comment_click", true);
                try {
                    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    // NEW_TASK lets the start work when the stored context is not an Activity.
                    market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(market);
                    dismiss();
                } catch (Exception e) {
                    // Reached when no app handles the market: scheme; the dialog is not dismissed.
                    ToastHelper.show(context, "您的手机没有安装Android应用市场");
                }
            }
        });
    }
}
