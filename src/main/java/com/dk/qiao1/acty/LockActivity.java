/*
 * Shows a four-digit PIN pad that either sets a new lock PIN or unlocks the app, chosen by the
 * type intent extra. In set mode the listener collects two entries in setPass1 and setPass2 and
 * stores lock_key only when they match. In unlock mode a matching PIN starts MainActivity and
 * finishes this screen, while a wrong one shakes the layout and clears the pad.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.FontTextView;

public class LockActivity extends Activity {

    FontTextView mSetPassText;
    PinLockView mPinLockView;
    IndicatorDots mIndicatorDots;
    String setPass1;
    String setPass2;
    View lockLayout;

    /**
     * Only the value 1 selects set mode; any other value, including the default 2, unlocks.
     */
    private int lockType = 2;//1 设定， 2 解锁


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_lock);
        Util.setStatusBarColor(this, R.color.black);

        lockType = getIntent().getIntExtra("type", 2);
        lockLayout = findViewById(R.id.lock_layout);
        mSetPassText = (FontTextView) findViewById(R.id.set_pass_text);
        mPinLockView = (PinLockView) findViewById(R.id.pin_lock_view);
        mPinLockView.setPinLockListener(mPinLockListener);
        mIndicatorDots = (IndicatorDots) findViewById(R.id.indicator_dots);
        mPinLockView.attachIndicatorDots(mIndicatorDots);
        mPinLockView.setPinLength(4);

        // Set mode starts with both entries empty, so the first completed PIN is taken as the
        // first entry.
        if (lockType == 1) {
            setPass1 = null;
            setPass2 = null;
            mSetPassText.setText("设置新密码，请输入第一次");
        }

    }

    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            if (lockType == 1) {
                // Both entries empty means a first entry is being made, and a filled first entry
                // means a second one. A mismatch clears both entries, so the next PIN starts over
                // as a first entry.
                if (TextUtils.isEmpty(setPass1) && TextUtils.isEmpty(setPass2)) {
                    setPass1 = pin;
                    mSetPassText.setText("设置新密码，请输入第二次");
                    mPinLockView.resetPinLockView();
                } else if (!TextUtils.isEmpty(setPass1) && TextUtils.isEmpty(setPass2)) {
                    setPass2 = pin;
                    if (setPass1.equals(setPass2)) {
                        HabitSharedPre.instance().setString("lock_key", setPass1);
                        ToastHelper.show(LockActivity.this, "密码锁设置成功");
                        finish();
                    } else {
                        setPass1 = null;
                        setPass2 = null;
                        mSetPassText.setText("两次输入的不一致，开始重新设置");
                        mPinLockView.resetPinLockView();
                    }
                }
            } else {
                // The entered PIN is compared with the stored lock_key, which falls back to a
                // fixed default when no key is stored.
                if (pin.equals(HabitSharedPre.instance().getString("lock_key", "1234"))) {
                    Intent mainIntent = new Intent(LockActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    mSetPassText.setText("密码错误，请重试");
                    ViewUtil.shakeView(LockActivity.this, lockLayout);
                    mPinLockView.resetPinLockView();
                }
            }
        }

        @Override
        public void onEmpty() {
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setPass1 = null;
        setPass2 = null;
    }
}
