/*
 * Binds a phone number to the account, or replaces it, through a two-step SMS check. The get-code
 * button checks the typed number and requests a code, and the bind button checks the code and
 * sends both number and code. Both requests report back through Success and Failed, which tell
 * them apart by the api path string. A successful code request starts a countdown on mHandler that
 * keeps the get-code button disabled for about CD seconds, using codeCountDown as the state shared
 * between messages. A successful bind stores the returned number under "phone" and closes the
 * screen.
 */
package com.dk.qiao1.acty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiBindPhoneNumber;
import com.dk.qiao1.api.ApiSmsCodeByBind;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.loadingButton.CircularProgressButton;
import com.tendcloud.tenddata.TCAgent;

public class BindPhoneActivity extends Activity implements OnApiListener {
    private FontTextView titleText;
    private EditText phoneNumberEdit;
    private EditText codeEdit;
    private CircularProgressButton getCodeBtn;
    private CircularProgressButton bindBtn;

    /**
     * Length of the resend countdown in seconds; codeCountDown starts here and is set back to it
     * when a countdown ends, so the next request counts from 60 again.
     */
    private final int CD = 60;
    private int codeCountDown = CD;

    /**
     * Read from preferences only to choose between the bind and change wording; the number
     * actually sent is always read from phoneNumberEdit.
     */
    private String phoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_bind_phone);
        Util.setStatusBarColor(this);

        titleText = findViewById(R.id.title);
        phoneNumberEdit=findViewById(R.id.phone);
        codeEdit = findViewById(R.id.code);
        getCodeBtn = findViewById(R.id.get_code);
        bindBtn =findViewById(R.id.bind);


        phoneNumber = HabitSharedPre.instance().getString("phone");

        // A stored "0" counts as no bound number, the same as a missing or empty value.
        if( TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("0") ) {
            titleText.setText("绑定手机号");
            bindBtn.setIdleText("确定绑定");
        } else {
            titleText.setText("更换手机号");
            bindBtn.setIdleText("确认更换");
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(phoneNumberEdit.getText() == null || phoneNumberEdit.getText().toString().equals("") ){
                    ToastHelper.show(BindPhoneActivity.this,"请填写手机号");
                    return ;
                }

                // Only the length is checked, so any 11 or more characters pass.
                if(phoneNumberEdit.length()<11){
                    ToastHelper.show(BindPhoneActivity.this,"请填写正确的手机号");
                    return;
                }

                // Indeterminate mode with progress 1 shows a spinner; Success and Failed set
                // progress back to 0 to bring back the idle text.
                getCodeBtn.setIndeterminateProgressMode(true);
                getCodeBtn.setProgress(1);
                // The answer arrives later in Success or Failed under "habit/getSmsCodeByBind".
                HttpRestClient.api(new ApiSmsCodeByBind(phoneNumberEdit.getText().toString()),BindPhoneActivity.this);

            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(codeEdit.getText() == null || codeEdit.getText().toString().equals("") ){
                    ToastHelper.show(BindPhoneActivity.this,"请填写验证码");
                    return ;
                }

                // A code of 4 or more characters passes; the server decides whether it is right.
                if(codeEdit.length()<4 ){
                    ToastHelper.show(BindPhoneActivity.this,"请填写正确的验证码");
                    return ;
                }

                bindBtn.setIndeterminateProgressMode(true);
                bindBtn.setProgress(1);

                TCAgent.onEvent(BindPhoneActivity.this, "AddHabit_添加目标  契约金引导 - 立即前往");
                // The number is read again from the field here, so an edit made after the code
                // request is what gets sent.
                HttpRestClient.api(new ApiBindPhoneNumber(phoneNumberEdit.getText().toString(),codeEdit.getText().toString()),BindPhoneActivity.this);
            }
        });
        // Any editor action on the code field, not only the IME done key, triggers the bind click
        // with the same validation. A hardware enter key reports down and up; only the down binds.
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    bindBtn.callOnClick();
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String api, Object result) {
        // These strings must match the api path each request reports; an unmatched one falls
        // through and leaves its button spinning.
        if(api.equals("habit/getSmsCodeByBind")){
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
            // Begins the countdown at once; the first tick takes codeCountDown from 60 to 59 and
            // disables the button.
            mHandler.sendEmptyMessage(0);
        } else if(api.equals("habit/bindPhoneNumber")){
            bindBtn.setIndeterminateProgressMode(false);
            bindBtn.setProgress(0);

            // Expects the bind request to return the bound number as a String.
            String boundPhone = (String) result;
            HabitSharedPre.instance().setString("phone",boundPhone);
            LogHelper.i(getClass(),"bind phone :"+boundPhone);
            ToastHelper.show(this,"绑定手机号成功");
            finish();
        }
    }

    @Override
    public void Failed(String api, String error) {
        // The error is shown for every failed call, before the matching button is reset.
        ToastHelper.show(this, error);
        if(api.equals("habit/getSmsCodeByBind")){
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
        } else if(api.equals("habit/bindPhoneNumber")) {
            bindBtn.setIndeterminateProgressMode(false);
            bindBtn.setProgress(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown chain, so it does not run on past this screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    // Counts the resend button down once per second until it can be used again
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    // Trace: the tick that sees 1 shows "0秒" and schedules one more tick; that
                    // tick sees 0, re-enables the button and resets the counter, so the wait is
                    // about 60 seconds.
                    if (codeCountDown <= 0) {
                        getCodeBtn.setEnabled(true);
                        getCodeBtn.setIdleText("重新获取");
                        codeCountDown = CD;
                    } else {
                        codeCountDown--;

                        // Only the first tick of a countdown needs to disable the button.
                        if (getCodeBtn.isEnabled()) {
                            getCodeBtn.setEnabled(false);
                        }

                        getCodeBtn.setIdleText(codeCountDown + "秒");

                        // The next tick is scheduled only in this branch, so the chain stops on
                        // its own once it reaches zero.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };
}
