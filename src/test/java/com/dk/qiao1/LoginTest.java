/*
 * Runs each sign-in route of LoginActivity against the test server: phone plus SMS code, account
 * and password (including sign-up from a dialog), WeChat through WXEntryActivity, QQ, and the
 * agreement pages. open() builds a fresh LoginActivity, type() fills fields, and
 * assertWentToMain() checks that a route ended on MainActivity with the expected toast. Results
 * are then read back from HabitSharedPre. For the social logins, the test also calls the login API
 * a second time to show that the same code or openid maps to the same user id.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dk.qiao1.acty.LoginActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.WebActivity;
import com.dk.qiao1.api.ApiQQLogin;
import com.dk.qiao1.api.ApiWechatLogin;
import com.dk.qiao1.model.User;
import com.dk.qiao1.widget.loadingButton.CircularProgressButton;
import com.dk.qiao1.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 (phone + SMS), 4 (account), 5 (WeChat), 6 (QQ), 7 (agreement pages). */
public class LoginTest extends AppTest {
    private static final String PHONE = "13800000001";
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    /**
     * The phone-state permission is granted before setup() runs the activity's create, start and
     * resume, so it is already in place during that lifecycle.
     */
    private void open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    /**
     * Sets the text directly, with no key events, so only the app's handling on click sees the
     * value.
     */
    private void type(int id, String s) {
        ((EditText) login.findViewById(id)).setText(s);
    }

    /**
     * Waits for the login screen to finish, requires its started intent to be MainActivity, and
     * sets MainActivity up from it. Only then is the latest toast compared, so a toast shown by
     * either screen counts.
     */
    private void assertWentToMain(String toast) {
        waitUntil(login::isFinishing);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneAndSmsCodeLogIn() {
        open();
        type(R.id.phone_input, PHONE);
        CircularProgressButton getCode = login.findViewById(R.id.get_code);
        getCode.performClick();
        // The SMS code is taken from the server, not hard-coded. The wait needs both the code to
        // be recorded and the button to be disabled for its countdown.
        waitUntil(() -> server.lastSmsCode(PHONE) != null && !getCode.isEnabled());
        assertEquals("59s", getCode.getText().toString());
        type(R.id.code, server.lastSmsCode(PHONE));
        login.findViewById(R.id.login_phone).performClick();
        assertWentToMain("登录成功");
        assertEquals(PHONE, HabitSharedPre.instance().getString("phone"));
        assertNotNull(HabitSharedPre.instance().getString("token"));
        assertTrue(HabitSharedPre.instance().getInt("userId") > 0);
    }

    @Test
    public void shortPhoneNumberSendsNoCode() {
        open();
        type(R.id.phone_input, "1380000");
        login.findViewById(R.id.get_code).performClick();
        waitUntil(() -> true);
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        // Progress 0 means the button never entered its loading state, and no code was recorded
        // for the short number, so the check stopped the request before any server call.
        assertEquals(0, ((CircularProgressButton) login.findViewById(R.id.get_code)).getProgress());
        assertNull(server.lastSmsCode("1380000"));
    }

    @Test
    public void unknownAccountSignsUpFromTheDialog() {
        open();
        // The test clicks phone_login before typing into the account and password fields, and
        // relies on that click showing those fields.
        login.findViewById(R.id.phone_login).performClick();
        type(R.id.account, "newbie");
        type(R.id.password, "pw1234");
        login.findViewById(R.id.login_account).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该账号尚未注册，是否快速注册？", shadowOf(d).getMessage().toString());
        // The positive button of the not-registered prompt creates the account. The stored userId
        // must then equal the id the server now has for newbie.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertWentToMain("登录成功");
        assertEquals("newbie", HabitSharedPre.instance().getString("userAccount"));
        assertEquals(server.userIdOf("newbie"), HabitSharedPre.instance().getInt("userId"));
    }

    @Test
    public void accountLogsInWithItsPassword() {
        // The account stays on the server after logout, and the login screen must show its name
        // prefilled. The test relies on pw123456 being the password signUp gave it.
        int id = signUp("returning");
        HabitSharedPre.instance().logout();
        while (nextStarted() != null) ;
        open();
        assertEquals("returning", text(login.getWindow().getDecorView(), R.id.account));
        type(R.id.password, "pw123456");
        login.findViewById(R.id.login_account).performClick();
        assertWentToMain("登录成功");
        assertEquals(id, HabitSharedPre.instance().getInt("userId"));
        assertNotNull(HabitSharedPre.instance().getString("token"));
    }

    @Test
    public void shortOrWrongPasswordStays() {
        signUp("careless");
        HabitSharedPre.instance().logout();
        while (nextStarted() != null) ;
        open();
        // A three-character password is refused locally, so its toast is asserted with no wait.
        // The wrong password needs the server's answer, so that step waits for the toast, and
        // afterwards no token may be stored.
        type(R.id.password, "pw1");
        login.findViewById(R.id.login_account).performClick();
        assertEquals("密码过短", ShadowToast.getTextOfLatestToast());
        type(R.id.password, "wrong-pw");
        login.findViewById(R.id.login_account).performClick();
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(nextStarted());
        assertNull(HabitSharedPre.instance().getString("token"));
    }

    @Test
    public void weChatAnswerLogsInAndTheSameCodeIsTheSameAccount() {
        open();
        login.findViewById(R.id.wechat_login).performClick();
        // The login screen is stopped as if WeChat were in front. Its answer is then delivered
        // straight to a fresh WXEntryActivity through onResp, with success code 0.
        controller.pause().stop();
        // WeChat's answer arrives at WXEntryActivity
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-auth-code";
        resp.state = "wechat_login_3habit_state";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        controller.restart().resume();
        // After the return to the foreground, the button is disabled and WechatLoginCode is
        // already empty again, so the code handed over by onResp has been taken up.
        assertFalse(login.findViewById(R.id.wechat_login).isEnabled());
        assertEquals("", Application.WechatLoginCode);
        assertWentToMain("微信登录成功");
        int id = HabitSharedPre.instance().getInt("userId");
        assertTrue(id > 0);
        assertNotNull(HabitSharedPre.instance().getString("token"));
        // Sending the same auth code again yields the same user id, so a repeat WeChat login does
        // not create a second account.
        assertEquals(id, ((User) call(new ApiWechatLogin(login, "wx-auth-code"))).getUserId());
    }

    @Test
    public void qqLogsInAsThisPhonesAccount() {
        open();
        login.findViewById(R.id.qq_login).performClick();
        assertWentToMain("QQ登录成功");
        int id = HabitSharedPre.instance().getInt("userId");
        assertTrue(id > 0);
        assertNotNull(HabitSharedPre.instance().getString("token"));
        assertFalse(HabitSharedPre.instance().getString("userName").isEmpty());
        // The openid comes from the QQ session the login left in Application.mTencent. Calling
        // ApiQQLogin with it and empty strings must return the same user.
        String openid = Application.mTencent.getOpenId();
        assertEquals(id, ((User) call(new ApiQQLogin(login, openid, "", ""))).getUserId());
        // signed out, the QQ session left from that login still leads to a new sign-in
        HabitSharedPre.instance().logout();
        // After logout, a fresh login screen and a second QQ click must reach the same account,
        // reusing the session still held from the first login.
        open();
        login.findViewById(R.id.qq_login).performClick();
        assertWentToMain("QQ登录成功");
        assertEquals(id, HabitSharedPre.instance().getInt("userId"));
    }

    @Test
    public void agreementPagesOpenFromLoginAndSettings() throws Exception {
        open();
        login.findViewById(R.id.user_agreement).performClick();
        assertPage("用户注册协议", "file:///android_asset/user_agreement.html");
        // The privacy page is reached from the settings tab, so a signed-up user with
        // show_agreement set is needed before MainActivity is built.
        signUp("reader");
        while (nextStarted() != null) ;
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_set).performClick();
        main.findViewById(R.id.show_privacy).performClick();
        assertPage("隐私协议", "file:///android_asset/privacy_agreement.html");
        // AssetManager.open throws IOException for a missing file, so these two calls prove both
        // loaded pages exist among the assets.
        login.getAssets().open("privacy_agreement.html").close();
        login.getAssets().open("user_agreement.html").close();
    }

    /**
     * Requires the next started intent to be WebActivity, builds it, and compares its title text
     * and the last URL its WebView loaded, as reported by the shadow.
     */
    private void assertPage(String title, String url) {
        Intent next = nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals(title, text(web.getWindow().getDecorView(), R.id.title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
