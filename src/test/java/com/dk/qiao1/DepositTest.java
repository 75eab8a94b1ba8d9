/*
 * Follows a deposit from a habit's detail screen: choosing an amount, choosing the Alipay option,
 * seeing the payment-failed toast, and finding the habit still marked unpaid on the server.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.dk.qiao1.acty.DepositActivity;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.model.Habit;

import org.junit.Test;

/** Job 24: a deposit on a habit, up to Alipay, which never completes a payment here. */
public class DepositTest extends HabitTestBase {

    @Test
    public void depositGoesToAlipayAndStaysUnpaid() throws Exception {
        user();
        Habit h = add("跑步", 21, 30);
        HabitDetailActivity d = detail(h);
        assertText("加入目标激励计划", d.getWindow().getDecorView(), R.id.deposit_state);
        // The deposit row must open DepositActivity, which starts on its unpaid layout.
        d.findViewById(R.id.deposit_layout).performClick();
        Intent i = nextStarted();
        assertEquals(DepositActivity.class.getName(), i.getComponent().getClassName());

        DepositActivity p = start(DepositActivity.class, i).get();
        View root = p.getWindow().getDecorView();
        assertEquals(View.VISIBLE, p.findViewById(R.id.unpay_layout).getVisibility());
        p.findViewById(R.id.deposit_num_select).performClick();
        // Picks an amount by its row text in the dialog; the deposit field then shows 20.
        click(dialog(), "20元  相信自己");
        assertText("20", root, R.id.deposit_num);
        p.findViewById(R.id.pay).performClick();
        click(dialog(), "支付宝支付");
        // The payment attempt ends with the payment-failed toast, and the habit fetched again from
        // the server is not marked as recharged.
        waitUntil(() -> "支付失败".equals(toast()));
        assertFalse(fetch(h.getHabitId()).isRechargeSucceed());
    }
}
