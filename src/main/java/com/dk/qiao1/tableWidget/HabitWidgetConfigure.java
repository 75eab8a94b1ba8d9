/*
 * Widget configuration screen. It finishes with RESULT_CANCELED unless it has a valid widget id, a
 * saved token and the VIP flag, in which case it returns RESULT_OK with the id and closes at once.
 * Without a token it opens SplashActivity. Without VIP it stays open and shows a button that opens
 * MainActivity's VIP flow.
 */
package com.dk.qiao1.tableWidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.SplashActivity;
import com.dk.qiao1.util.LogHelper;

public class HabitWidgetConfigure extends Activity {

    int mAppWidgetId;

    Button vipBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_habit_widget_configure);

        vipBtn = findViewById(R.id.vipBtn);

        // Set first so that every early exit, including backing out, leaves the result canceled,
        // which means the widget is not added.
        setResult(RESULT_CANCELED);

        LogHelper.i(getClass(), "HabitWidgetConfigure  onCreate");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            LogHelper.i(getClass(), "HabitWidgetConfigure  mAppWidgetId = " + mAppWidgetId);
        }

        // Covers both missing extras (the field stays 0) and an explicit INVALID_APPWIDGET_ID,
        // which is 0.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            LogHelper.i(getClass(), "HabitWidgetConfigure  mAppWidgetId = 0  finish");
            finish();
            return;
        }

        if(TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))){
            Intent goIntent = new Intent(this, SplashActivity.class);
            startActivity(goIntent);
            finish();
            return;
        }

        // Non-VIP users see the button. Pressing it still leaves the result canceled, because
        // RESULT_OK is never set on this path.
        if(!HabitSharedPre.instance().getBoolean("isVip")){
            vipBtn.setVisibility(View.VISIBLE);
            vipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goIntent = new Intent(HabitWidgetConfigure.this, MainActivity.class);
                    goIntent.putExtra("toVip", true);
                    startActivity(goIntent);
                    finish();
                }
            });
            // Returns without finishing, so the screen stays open waiting for the button.
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // The result must carry the same widget id for the add to be confirmed.
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
