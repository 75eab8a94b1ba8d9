/*
 * Drives phone binding end to end: MoreSetActivity opens BindPhoneActivity, the test types a
 * number, and it asks the test server for an SMS code. It then enters the code the server recorded
 * and checks the toast and the phone saved in HabitSharedPre. A second case checks that a short
 * number is refused in the app and never reaches the server.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dk.qiao1.acty.BindPhoneActivity;
import com.dk.qiao1.acty.MoreSetActivity;
import com.dk.qiao1.widget.loadingButton.CircularProgressButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 12: bind or change the phone number from MoreSetActivity. */
public class BindPhoneTest extends AppTest {
    /**
     * Signs up a new account and clears any queued started intents, so the bind_phone tap is the
     * only intent read next. It returns a BindPhoneActivity built from that exact intent.
     */
    private BindPhoneActivity openBind() {
        signUp("binder");
        while (nextStarted() != null) ;
        ActivityController<MoreSetActivity> more = Robolectric.buildActivity(MoreSetActivity.class).setup();
        more.get().findViewById(R.id.bind_phone).performClick();
        Intent next = nextStarted();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        // MoreSetActivity is paused and stopped before the bind screen is set up, as when one
        // screen opens over another.
        more.pause().stop();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        assertEquals("绑定手机号", text(bind.getWindow().getDecorView(), R.id.title));
        return bind;
    }

    @Test
    public void bindsThePhoneWithTheSmsCode() {
        final String phone = "13900000002";
        BindPhoneActivity bind = openBind();
        ((EditText) bind.findViewById(R.id.phone)).setText(phone);
        CircularProgressButton getCode = bind.findViewById(R.id.get_code);
        getCode.performClick();
        // Both conditions are needed: the server has stored a code for this number, and the button
        // has turned into its disabled countdown.
        waitUntil(() -> server.lastSmsCode(phone) != null && !getCode.isEnabled());
        // The countdown's first label is checked right after the code request.
        assertEquals("59秒", getCode.getText().toString());
        ((EditText) bind.findViewById(R.id.code)).setText(server.lastSmsCode(phone));
        bind.findViewById(R.id.bind).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("绑定手机号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, HabitSharedPre.instance().getString("phone"));
    }

    @Test
    public void shortNumberIsRefused() {
        BindPhoneActivity bind = openBind();
        ((EditText) bind.findViewById(R.id.phone)).setText("1390000");
        bind.findViewById(R.id.get_code).performClick();
        // A condition that is already true makes waitUntil just run the main looper once, so the
        // toast from the click gets shown.
        waitUntil(() -> true);
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        // Progress 0 and an enabled button show the button never started loading for the refused
        // number.
        assertEquals(0, ((CircularProgressButton) bind.findViewById(R.id.get_code)).getProgress());
        assertTrue(bind.findViewById(R.id.get_code).isEnabled());
        // No code was stored for the short number, so no request reached the server.
        assertNull(server.lastSmsCode("1390000"));
        assertFalse(bind.isFinishing());
    }
}
