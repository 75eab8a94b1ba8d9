/*
 * Checks when the app decides to show ads by writing the user's profile into HabitSharedPre and
 * then asking ManisManager.shouldShowAd. It also checks that a splash screen shown with ads on
 * still leads on to MainActivity. ad() overwrites the same keys on every call, so each assertion
 * depends only on its own arguments.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.SplashActivity;

import org.junit.Test;

public class AdsTest extends AppTest {
    private static final long HOUR = 3600 * 1000L;

    /**
     * Writes userId, the VIP flag, depositAfterAdd, a fixed adExtendHour of 24 and an account age,
     * then returns shouldShowAd. The age is stored as createTime = now - ageMs, so 26 * HOUR means
     * an account created 26 hours ago.
     */
    private static boolean ad(int userId, boolean vip, boolean depositAfterAdd, long ageMs) {
        HabitSharedPre p = HabitSharedPre.instance();
        p.setInt("userId", userId);
        p.setBoolean("isVip", vip);
        p.setBoolean("depositAfterAdd", depositAfterAdd);
        p.setInt("adExtendHour", 24);
        p.setLong("createTime", System.currentTimeMillis() - ageMs);
        return ManisManager.instance().shouldShowAd();
    }

    @Test
    public void shouldShowAdRule() {
        assertTrue(ad(390001, false, true, 26 * HOUR));
        assertTrue(ad(96, false, true, 26 * HOUR));
        assertFalse(ad(1001, false, true, 26 * HOUR));
        assertFalse(ad(390001, true, true, 26 * HOUR));
        assertFalse(ad(390001, false, false, 26 * HOUR));
        // The same profile as the first case gives false at 24.5 hours old, while 26 hours gave
        // true; the account's age alone decides this case.
        assertFalse(ad(390001, false, true, 24 * HOUR + 30 * 60 * 1000L));
    }

    @Test
    public void splashWithAdGoesOn() {
        signUp("adviewer");
        while (nextStarted() != null) ;
        // The splash test clears the first-open flag and backdates createTime by 48 hours, so
        // shouldShowAd is true before the splash starts.
        HabitSharedPre.instance().setBoolean("is_first_open_731", false);
        HabitSharedPre.instance().setLong("createTime", System.currentTimeMillis() - 48 * HOUR);
        assertTrue(ManisManager.instance().shouldShowAd());
        SplashActivity splash = start(SplashActivity.class, null).get();
        // The wait ends once the splash is finishing; the next started intent must then name
        // MainActivity.
        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
