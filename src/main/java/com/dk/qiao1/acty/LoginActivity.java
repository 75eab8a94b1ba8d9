/*
 * Runs the sign-in screen, offering five ways in: phone number with SMS code, account and
 * password, quick sign-up for an unregistered account, WeChat, and QQ. Each click handler checks
 * its inputs, puts its button into a busy state and sends a request through HttpRestClient.
 * Results come back to Success or Failed, which tell the requests apart by their apiName. Every
 * successful login saves the returned user's fields into HabitSharedPre, opens MainActivity and
 * closes this screen. The mHandler countdown and the codeCountDown field are shared by the SMS
 * button, the phone text watcher and the Success callback.
 */
package com.dk.qiao1.acty;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiAccountLogin;
import com.dk.qiao1.api.ApiAccountSignUp;
import com.dk.qiao1.api.ApiPhoneLogin;
import com.dk.qiao1.api.ApiQQLogin;
import com.dk.qiao1.api.ApiSmsCode;
import com.dk.qiao1.api.ApiWechatLogin;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.User;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.loadingButton.CircularProgressButton;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own OnApiListener, so every HttpRestClient.api call here passes LoginActivity.this
 * and gets its answer back in Success or Failed below.
 */
public class LoginActivity extends Activity implements OnApiListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private View wechatLoginBtn;
    private View qqLoginBtn;
    private CircularProgressButton getCodeBtn;
    private CircularProgressButton loginPhoneBtn;
    private CircularProgressButton loginAccountBtn;
    /**
     * 获取验证码倒计时
     */
    private final int CD = 60;
    /**
     * 读秒
     */
    private int codeCountDown = CD;
    /**
     * Created on the first QQ click and reused after that; onActivityResult passes it to the QQ
     * SDK, and it stays null if QQ login was never started.
     */
    private BaseUiListener baseUiListener;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        // The theme has to be set before setContentView inflates the layout, or the views would
        // not get its attributes.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_login);

        Util.setStatusBarFullTransparent(this);

        phoneEdit = findViewById(R.id.phone_input);
        codeEdit = findViewById(R.id.code);

        accountEdit = findViewById(R.id.account);
        passwordEdit = findViewById(R.id.password);

        getCodeBtn = findViewById(R.id.get_code);
        loginPhoneBtn = findViewById(R.id.login_phone);
        loginAccountBtn = findViewById(R.id.login_account);
        wechatLoginBtn = findViewById(R.id.wechat_login);
        qqLoginBtn = findViewById(R.id.qq_login);

        //获取短信验证码
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check comes first so the user sees a different message for no input;
                // after that, only a minimum length of 11 characters is checked, so a 10-character
                // entry is rejected and any 11 or more is sent.
                if (phoneEdit.getText() == null || phoneEdit.getText().toString().equals("")) {
                    ToastHelper.show(LoginActivity.this, "请填写手机号");
                    return;
                } else if (phoneEdit.length() < 11) {
                    ToastHelper.show(LoginActivity.this, "请填写正确的手机号");
                    return;
                }

                // setProgress(1) in indeterminate mode puts the button into its busy state;
                // Success and Failed for "habit/getSmsCode" set it back with setProgress(0).
                getCodeBtn.setIndeterminateProgressMode(true);
                getCodeBtn.setProgress(1);
                HttpRestClient.api(new ApiSmsCode(phoneEdit.getText().toString()), LoginActivity.this);

                TCAgent.onEvent(LoginActivity.this, "Login_登录  获取验证码");
            }
        });

        //手机号登录
        loginPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code field is checked here; the phone number is read from phoneEdit as
                // it stands when the button is pressed.
                if (codeEdit.getText() == null || codeEdit.getText().toString().equals("")) {
                    ToastHelper.show(LoginActivity.this, "请填写验证码");
                    return;
                } else if (codeEdit.length() < 4) {
                    ToastHelper.show(LoginActivity.this, "请填写正确的验证码");
                    return;
                }

                loginPhoneBtn.setIndeterminateProgressMode(true);
                loginPhoneBtn.setProgress(1);

                // The answer arrives as "habit/loginByPhoneNumber" in Success or Failed, and both
                // reset this button's progress.
                HttpRestClient.api(new ApiPhoneLogin(LoginActivity.this, phoneEdit.getText().toString(), codeEdit.getText().toString()), LoginActivity.this);

                TCAgent.onEvent(LoginActivity.this, "Login_登录  手机登录");
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // During the countdown the button stays off until the count ends.
                getCodeBtn.setEnabled(editable.length() > 0 && codeCountDown == CD);
            }
        });

        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware enter key reports both its down and up event; only one logs in.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    loginPhoneBtn.callOnClick();
                // Returning false leaves the event unconsumed, so the editor's default action for
                // the key still runs after the login click.
                return false;
            }
        });

        //账号密码登录
        loginAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first one that fails: empty account, empty
                // password, account under 3 characters, then password under 4. For example, a
                // 2-character account with an empty password gets the empty-password message.
                if (TextUtils.isEmpty(accountEdit.getText())) {
                    ToastHelper.show(LoginActivity.this, "账号不能为空");
                } else if (TextUtils.isEmpty(passwordEdit.getText())) {
                    ToastHelper.show(LoginActivity.this, "密码不能为空");
                } else if (accountEdit.length() < 3) {
                    ToastHelper.show(LoginActivity.this, "账号过短");
                } else if (passwordEdit.length() < 4) {
                    ToastHelper.show(LoginActivity.this, "密码过短");
                } else {
                    loginAccountBtn.setIndeterminateProgressMode(true);
                    loginAccountBtn.setProgress(1);

                    HttpRestClient.api(new ApiAccountLogin(LoginActivity.this, accountEdit.getText().toString(), passwordEdit.getText().toString()), LoginActivity.this);

                    TCAgent.onEvent(LoginActivity.this, "Login_登录  账号密码登录");
                }
            }
        });

        //微信登录
        wechatLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  微信登录");
                // The result does not come back through Success here; onResume picks up
                // Application.WechatLoginCode when this screen returns to the front and sends it
                // on to the server.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // WeChat returns the state value unchanged with its auth response.
                req.state = "wechat_login_3habit_state";
                Application.api.sendReq(req);
            }
        });

        //QQ登录
        qqLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  QQ登录");
                // A session left from an earlier QQ login is ended, so the login and the
                // backend sign-in run again.
                if (Application.mTencent.isSessionValid()) {
                    Application.mTencent.logout(LoginActivity.this);
                }
                // Runs after any logout above, so a new login starts whenever no valid session is
                // left.
                if (!Application.mTencent.isSessionValid()) {
                    if (baseUiListener == null) {
                        baseUiListener = new BaseUiListener();
                    }
                    // The QQ result reaches baseUiListener through onActivityResult, which
                    // forwards the SDK's request codes to Tencent.onActivityResultData.
                    Application.mTencent.login(LoginActivity.this, "all", baseUiListener);
                }
            }
        });

        // Each of these two views hides itself and shows the other, so exactly one of the two is
        // visible after a click.
        findViewById(R.id.phone_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.account_login).setVisibility(View.VISIBLE);
                findViewById(R.id.phone_login).setVisibility(View.GONE);
                ViewUtil.openSoftKeyBoard(LoginActivity.this);
            }
        });

        findViewById(R.id.account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.phone_login).setVisibility(View.VISIBLE);
                findViewById(R.id.account_login).setVisibility(View.GONE);
                ViewUtil.openSoftKeyBoard(LoginActivity.this);
            }
        });

        findViewById(R.id.user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address and title go into Application static fields, not into the
                // Intent, and are set before startActivity.
                Application.tempSoupUrl = "file:///android_asset/user_agreement.html";
                Application.tempSoupTitle = "用户注册协议";
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.privacy_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.tempSoupUrl = "file:///android_asset/privacy_agreement.html";
                Application.tempSoupTitle = "用户隐私协议";
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });

        // Prefills the account saved by the last account login or sign-up; both an empty value and
        // the literal text "null" are skipped.
        String lastAccount = HabitSharedPre.instance().getString("userAccount");
        if (!TextUtils.isEmpty(lastAccount) && !lastAccount.equals("null")) {
            accountEdit.setText(lastAccount);
        }

        // The permission request is asynchronous, and onCreate carries on without waiting for the
        // answer.
        getPermission();

        // Focus goes to the phone field so the SMS login is ready to type into when the screen
        // opens.
        phoneEdit.setFocusable(true);
        phoneEdit.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        // A non-empty code means a WeChat authorization has finished since the last resume. The
        // phone and WeChat buttons are disabled until Success or Failed for "habit/loginByWeChat"
        // turns them back on.
        if (!TextUtils.isEmpty(Application.WechatLoginCode)) {
            loginPhoneBtn.setEnabled(false);
            wechatLoginBtn.setEnabled(false);
            HttpRestClient.api(new ApiWechatLogin(LoginActivity.this, Application.WechatLoginCode), LoginActivity.this);
            // Clearing the code here keeps a later onResume from sending the same code again.
            Application.WechatLoginCode = "";
        }
    }

    private void getPermission() {
        // Request code 0 is used for the READ_PHONE_STATE request; it is asked for only when not
        // already granted.
        int hasPhoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, using the same simple class name as the page key.
        TCAgent.onPageEnd(this, getClass().getSimpleName());
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the SMS countdown, so it does not run on past this screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void Success(String apiName, Object result) {
        if (apiName.equals("habit/getSmsCode")) {
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);

            // Starts the countdown: the first message takes codeCountDown from 60 to 59, shows
            // "59s" and schedules the next tick one second later, and so on until it is back at
            // 60.
            mHandler.sendEmptyMessage(0);
        } else if (apiName.equals("habit/loginByPhoneNumber")) {
            loginPhoneBtn.setIndeterminateProgressMode(false);
            loginPhoneBtn.setProgress(0);
            User user = (User) result;
            // Phone login stores thirteen keys, including exp, level and today's totals; the
            // WeChat and QQ branch below stores only the first eight.
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());
            HabitSharedPre.instance().setInt("exp", user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd", user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime", user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level", user.getLevel());
            HabitSharedPre.instance().setString("levelName", user.getLevelName());

            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());

            ToastHelper.show(this, "登录成功");
            try {
                // The sign-in is reported with the channel from the app's UMENG_CHANNEL metadata
                // and the user id as a string; any exception is only printed, so a failure here
                // never stops the move to MainActivity.
                MobclickAgent.onProfileSignIn(Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"), user.getUserId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            startActivity(new Intent(this, MainActivity.class));
            // finish() removes the login screen, so pressing back in MainActivity does not return
            // here.
            finish();
        } else if (apiName.equals("habit/loginByWeChat") || apiName.equals("habit/loginByQQ")) {
            // Turns back on the buttons that onResume and the QQ user-info callback disabled
            // before their requests.
            loginPhoneBtn.setEnabled(true);
            wechatLoginBtn.setEnabled(true);
            qqLoginBtn.setEnabled(true);

            User user = (User) result;
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());

            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());

            // Both APIs share the saving code above; only the analytics event and toast text
            // depend on which one answered.
            if (apiName.equals("habit/loginByWeChat")) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  微信登录成功");
                ToastHelper.show(this, "微信登录成功");
            } else {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  QQ登录成功");
                ToastHelper.show(this, "QQ登录成功");
            }

            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (apiName.equals("habit/loginAccount")) {
            loginAccountBtn.setIndeterminateProgressMode(false);
            loginAccountBtn.setProgress(0);
            User user = (User) result;
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());
            HabitSharedPre.instance().setInt("exp", user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd", user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime", user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level", user.getLevel());
            HabitSharedPre.instance().setString("levelName", user.getLevelName());
            // Unlike the other branches, this one also stores userAccount, which onCreate reads to
            // prefill the account field next time.
            HabitSharedPre.instance().setString("userAccount", user.getUserAccount());

            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());

            ToastHelper.show(this, "登录成功");
            try {
                MobclickAgent.onProfileSignIn(Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"), user.getUserId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (apiName.equals("habit/signUpAccount")) {
            // Sign-up returns a User just like account login, so it saves the same fourteen keys
            // and opens MainActivity in the same way.
            loginAccountBtn.setIndeterminateProgressMode(false);
            loginAccountBtn.setProgress(0);

            User user = (User) result;
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());
            HabitSharedPre.instance().setInt("exp", user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd", user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime", user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level", user.getLevel());
            HabitSharedPre.instance().setString("levelName", user.getLevelName());
            HabitSharedPre.instance().setString("userAccount", user.getUserAccount());

            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());

            ToastHelper.show(this, "登录成功");
            try {
                MobclickAgent.onProfileSignIn(Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"), user.getUserId() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void Failed(String apiName, String error) {
        // The server's error text is shown for every failure before the branches below restore
        // their buttons.
        ToastHelper.show(this, error);
        if (apiName.equals("habit/getSmsCode")) {
            getCodeBtn.setIndeterminateProgressMode(false);
            getCodeBtn.setProgress(0);
        } else if (apiName.equals("habit/loginByPhoneNumber")) {
            TCAgent.onEvent(LoginActivity.this, "Login_登录  手机登录失败");
            loginPhoneBtn.setIndeterminateProgressMode(false);
            loginPhoneBtn.setProgress(0);
        } else if (apiName.equals("habit/loginByWeChat") || apiName.equals("habit/loginByQQ")) {
            if (apiName.equals("habit/loginByWeChat")) {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  微信登录失败");
            } else {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  QQ登录失败");
            }

            loginPhoneBtn.setEnabled(true);
            wechatLoginBtn.setEnabled(true);
            qqLoginBtn.setEnabled(true);
        } else if (apiName.equals("habit/loginAccount")) {
            // Compared with the exact text returned by the server; any other error takes the else
            // branch and just resets the button.
            if (error.equals("该账号尚未注册")) {
                new android.app.AlertDialog.Builder(LoginActivity.this).setIcon(R.drawable.icon).setTitle(R.string.app_name)
                        .setMessage("该账号尚未注册，是否快速注册？")
                        .setPositiveButton("注册并登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TCAgent.onEvent(LoginActivity.this, "Login_登录  自动注册并登录");

                                // Uses whatever is in the account and password fields when the
                                // dialog button is pressed. The login button is not reset here, so
                                // it stays busy until "habit/signUpAccount" answers in Success or
                                // Failed.
                                HttpRestClient.api(new ApiAccountSignUp(LoginActivity.this, accountEdit.getText().toString(), passwordEdit.getText().toString()), LoginActivity.this);

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Canceling the dialog is the only other way out of it, and it ends the
                        // busy state left on by the failed account login.
                        loginAccountBtn.setIndeterminateProgressMode(false);
                        loginAccountBtn.setProgress(0);
                    }
                }).show();

            } else {
                TCAgent.onEvent(LoginActivity.this, "Login_登录  账号密码登录失败");
                loginAccountBtn.setIndeterminateProgressMode(false);
                loginAccountBtn.setProgress(0);
            }
        } else if (apiName.equals("habit/signUpAccount")) {
            loginAccountBtn.setIndeterminateProgressMode(false);
            loginAccountBtn.setProgress(0);
        }
    }

    /**
     * Drives the SMS countdown, one message with what 0 per second. While codeCountDown is below
     * CD, the phone text watcher keeps the code button disabled.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                // At 0 the button is enabled again and the count reset to CD; no further message
                // is queued, which ends the loop. From 60 that makes 60 ticks of one second,
                // showing "59s" through "0s", then one more tick that resets.
                if (codeCountDown <= 0) {
                    getCodeBtn.setEnabled(true);
                    getCodeBtn.setIdleText("重新获取");
                    codeCountDown = CD;
                } else {
                    codeCountDown--;
                    // Disables the button on the first tick; later ticks find it already off.
                    if (getCodeBtn.isEnabled())
                        getCodeBtn.setEnabled(false);
                    getCodeBtn.setIdleText(codeCountDown + "s");
                    // Each tick queues the next one, so only one message is pending at a time
                    // while counting.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK login and app bar request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // baseUiListener receives the QQ result here; onComplete then reads the token out of
            // the response.
            Tencent.onActivityResultData(requestCode, resultCode, data, baseUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the QQ SDK login result: saves the openid and token on Application.mTencent, fetches
     * the QQ profile with that token, then sends the openid, nickname and avatar to the server as
     * "habit/loginByQQ".
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            LogHelper.i(getClass(), "onComplete");
            // The fields start empty so that, if a key is missing, the values set below are empty
            // strings. optString gives an empty openid when that key is missing, while getString
            // throws; if access_token is missing, expires_in is never read and both stay empty.
            String openID = "", accessToken = "", expires = "";
            try {
                openID = ((JSONObject) response).optString("openid");
                accessToken = ((JSONObject) response).getString("access_token");
                expires = ((JSONObject) response).getString("expires_in");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The token must be on mTencent before getQQToken below, because the UserInfo request
            // uses that token.
            Application.mTencent.setOpenId(openID);
            Application.mTencent.setAccessToken(accessToken, expires);
            LogHelper.i(LoginActivity.this.getClass(), "开始获取用户信息 " + Application.mTencent.isSessionValid());
            QQToken qqToken = Application.mTencent.getQQToken();
            UserInfo info = new UserInfo(LoginActivity.this, qqToken);
            info.getUserInfo(new IUiListener() {

                @Override
                public void onComplete(Object o) {
                    LogHelper.i(LoginActivity.this.getClass(), "onComplete2 " + o.toString());
                    JSONObject userInfoJson = (JSONObject) o;
                    String nickName = userInfoJson.optString("nickname");
                    String sex = userInfoJson.optString("sex");
                    String avatarUrl = userInfoJson.optString("figureurl_qq_2");
                    // Uses optString, so a missing nickname, sex or avatar key becomes an empty
                    // string.
                    boolean isMale = sex.equals("男");
                    // Disabled while the server request runs; Success or Failed for
                    // "habit/loginByQQ" enable it again.
                    qqLoginBtn.setEnabled(false);
                    HttpRestClient.api(new ApiQQLogin(LoginActivity.this, Application.mTencent.getOpenId(), nickName, avatarUrl), LoginActivity.this);
                }

                @Override
                public void onError(UiError e) {
                    // Errors and cancels from the profile fetch are only logged; no server request
                    // is sent and no button state changes.
                    LogHelper.i(LoginActivity.this.getClass(), "errorDetail" + e.errorDetail + " errorMessage" + e.errorMessage + " errorCode" + e.errorCode);

                }

                @Override
                public void onCancel() {
                    LogHelper.i(LoginActivity.this.getClass(), "onCancel");
                }
            });
        }

        @Override
        public void onError(UiError e) {
            // A failed or canceled QQ login is only logged; the user can click the QQ button
            // again, which starts a new login.
            LogHelper.i(LoginActivity.this.getClass(), "onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            LogHelper.i(LoginActivity.this.getClass(), "onCancel ");
        }

    }
}
