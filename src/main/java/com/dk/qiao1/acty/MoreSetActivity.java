/*
 * Collects several account actions on one screen: opening phone binding, sending feedback,
 * redeeming a coupon code, switching the sign sound and logging out. Feedback and coupon text is
 * trimmed and checked for emptiness before a request is made. The feedback, coupon and log-out
 * requests go through HttpRestClient with this activity as listener, and Success and Failed tell
 * them apart by API name. Log out reaches the local logout on either answer, so a refused server
 * call still clears the login and restarts at the splash screen.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiExchangeCoupons;
import com.dk.qiao1.api.ApiLoginOut;
import com.dk.qiao1.api.ApiSendFeedback;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.tableWidget.WidgetHabitUtil;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.tendcloud.tenddata.TCAgent;

/**
 * More settings: phone binding, feedback, coupon code, the sign sound switch and log out.
 */
public class MoreSetActivity extends Activity implements OnApiListener {

    /**
     * Kept as fields so Success can clear the text once the server has accepted it.
     */
    private EditText feedbackEdit;
    private EditText couponEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_more_set);
        Util.setStatusBarColor(this);

        feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
        couponEdit = (EditText) findViewById(R.id.coupon_edit);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bind_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreSetActivity.this, BindPhoneActivity.class));
            }
        });
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedback = feedbackEdit.getText().toString().trim();
                // Empty or whitespace-only input stops here with a toast, and no request is made.
                if (TextUtils.isEmpty(feedback)) {
                    ToastHelper.show(MoreSetActivity.this, "请输入反馈内容");
                    return;
                }
                HttpRestClient.api(new ApiSendFeedback(feedback), MoreSetActivity.this);
            }
        });
        findViewById(R.id.coupon_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = couponEdit.getText().toString().trim();
                // The code is trimmed first, so spaces around a pasted code do not reach the
                // server.
                if (TextUtils.isEmpty(code)) {
                    ToastHelper.show(MoreSetActivity.this, "请输入兑换码");
                    return;
                }
                HttpRestClient.api(new ApiExchangeCoupons(code), MoreSetActivity.this);
            }
        });

        // SoundUtils reads this key for the sign sound and the vibration; unset means on.
        Switch soundSwitch = (Switch) findViewById(R.id.sound_switch);
        soundSwitch.setChecked(HabitSharedPre.instance().getBooleanDefTrue("sound_open"));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change, with no confirmation step.
                HabitSharedPre.instance().setBoolean("sound_open", isChecked);
            }
        });

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(MoreSetActivity.this, "MoreSet_更多设置  退出登录");
                // The server is asked first. Local state is cleared only when its answer comes
                // back, in Success or in Failed.
                HttpRestClient.api(new ApiLoginOut(), MoreSetActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    /**
     * Clears the login as HabitListFragment does on an expired token and starts over at the
     * splash screen; CLEAR_TASK also closes the home below.
     */
    private void logout() {
        // Both the shared prefs and the widget helper get their logout before the new task starts.
        HabitSharedPre.instance().logout();
        WidgetHabitUtil.logout(this);
        Intent goLogin = new Intent(this, SplashActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so both
        // are set.
        goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goLogin);
        finish();
    }

    @Override
    public void Success(String apiName, Object object) {
        if (apiName.equals("habit/sendFeedback")) {
            // Cleared only on success, so feedback that failed to send stays in the field for
            // another try.
            feedbackEdit.setText("");
            ToastHelper.show(this, "感谢您的反馈");
        } else if (apiName.equals("habit/exchangeCoupons")) {
            couponEdit.setText("");
            // A coupon may add VIP time or tomatoes.
            Application.tempNeedRefreshUser = true;
            ToastHelper.show(this, "兑换成功");
        } else if (apiName.equals("habit/loginOut")) {
            logout();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Every failure shows the server's message, including a log-out failure, just before the
        // local logout runs.
        ToastHelper.show(this, msg);
        // The local logout goes on when the server refuses, e.g. with an expired token.
        if (apiName.equals("habit/loginOut")) {
            logout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
