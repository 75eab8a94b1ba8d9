/*
 * Checks the VIP purchase and sync entries on the "me" tab. One test follows get_vip to
 * GetVipActivity and places an Alipay order, expecting the order fields, a failure toast and no
 * VIP; it then runs the stored payment callback after the screen is destroyed. The other test
 * syncs as a VIP and, with a second account, gets the VIP guide whose button opens the VIP screen.
 * The rechargeFrom extra marks each entry: 8 from get_vip and 9 from the sync guide.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dk.qiao1.acty.GetVipActivity;
import com.dk.qiao1.widget.PaySelectDialog;
import com.dk.qiao1.widget.VipGuideDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class VipTest extends AppTest {

    /**
     * Signs up, optionally grants VIP on the server, then opens the me tab for that account.
     */
    private View meTab(String account, boolean vip) {
        int id = signUp(account);
        if (vip) server.makeVip(id);
        return meTab();
    }

    @Test
    public void getVipSendsTheCallersRechargeFromAndStaysUnpaid() throws Exception {
        View me = meTab("vipbuyer", false);
        me.findViewById(R.id.get_vip).performClick();
        Intent toVip = nextStarted();
        assertEquals(8, toVip.getIntExtra("rechargeFrom", 0));
        ActivityController<GetVipActivity> screen = start(GetVipActivity.class, toVip);
        final GetVipActivity vip = screen.get();
        // The countdown bar appears once the offer has loaded, so the price is readable after
        // this.
        waitUntil(() -> vip.findViewById(R.id.count_down_bar).getVisibility() == View.VISIBLE);
        assertEquals("¥ 48.00", text(vip.getWindow().getDecorView(), R.id.right_sale));
        vip.findViewById(R.id.right_click).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof PaySelectDialog);
        pay.findViewById(R.id.alipay).performClick();
        // Choosing Alipay sends the order to the server, which records it for the checks below.
        waitUntil(() -> server.lastOrder() != null);
        JSONObject order = server.lastOrder();
        assertEquals(8, order.getIntValue("rechargeFrom"));
        // Type "5" is what the right-hand offer sends.
        assertEquals("5", order.getString("type"));
        // The payment ends in failure here, so the account must not become VIP.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.isVip(HabitSharedPre.instance().getInt("userId")));
        // Alipay answering after the screen was closed
        screen.destroy();
        // payRunnable is private, so reflection reaches it. Running it after destroy must not
        // throw.
        Field payment = GetVipActivity.class.getDeclaredField("payRunnable");
        payment.setAccessible(true);
        ((Runnable) payment.get(vip)).run();
    }

    @Test
    public void syncForVipAndGuideForOthers() {
        View me = meTab("syncvip", true);
        me.findViewById(R.id.sync).performClick();
        // The label changes to its last-sync text only after a successful sync.
        waitUntil(() -> text(me, R.id.sync_text).startsWith("上次同步"));
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());

        // A second account signed up in the same test replaces the first for the rest of it.
        View other = meTab("syncfree", false);
        other.findViewById(R.id.sync).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof VipGuideDialog);
        guide.findViewById(R.id.go).performClick();
        Intent toVip = nextStarted();
        assertEquals(GetVipActivity.class.getName(), toVip.getComponent().getClassName());
        // The sync guide's button sends rechargeFrom 9, unlike the 8 from get_vip.
        assertEquals(9, toVip.getIntExtra("rechargeFrom", 0));
    }
}
