/*
 * Checks the two theme pickers. The first test changes the app theme from the settings tab and
 * checks that MainActivity's tab colour follows it after the activity resumes. The second creates
 * a home-screen widget through ShadowAppWidgetManager, saves a preset skin as VIP, and checks the
 * stored ints, the redrawn widget and the closing screen. It then saves another preset as non-VIP
 * and expects the values kept but a VIP guide shown instead of closing.
 */
package com.dk.qiao1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dk.qiao1.acty.AppThemeActivity;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.SetWidgetThemeActivity;
import com.dk.qiao1.tableWidget.HabitWidget;
import com.dk.qiao1.widget.VipGuideDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ThemeTest extends AppTest {

    @Test
    public void appThemeIsSavedAndTaken() {
        signUp("painter");
        // Marks the agreement accepted so its dialog does not cover the home screen.
        HabitSharedPre.instance().setBoolean("show_agreement", true);
        ActivityController<MainActivity> main = start(MainActivity.class, null);
        TextView tab = (TextView) main.get().findViewById(R.id.tab_set);
        // The default theme draws the settings tab in this green.
        assertEquals(Color.parseColor("#388E3C"), tab.getCurrentTextColor());
        tab.performClick();
        while (nextStarted() != null) ;
        main.get().getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.app_theme).performClick();
        AppThemeActivity themes = start(AppThemeActivity.class, nextStarted()).get();
        ((ViewGroup) themes.findViewById(R.id.theme_list)).getChildAt(1).performClick();
        assertEquals(1, HabitSharedPre.instance().getInt(HabitSharedPre.CURRENT_THEME));
        assertEquals(R.style.AppThemeRed, Application.currentTheme);

        main.pause().resume(); // back home: MainActivity rebuilds with the new theme
        // Lets the rebuild that the resume triggers finish before the tab is looked up again.
        waitUntil(() -> true);
        TextView redTab = (TextView) main.get().findViewById(R.id.tab_set);
        assertEquals(Color.parseColor("#D32F2F"), redTab.getCurrentTextColor());
    }

    @Test
    public void widgetSkinSavedAndRedrawnThenVipGuide() {
        int id = signUp("skinner");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget must exist before the save so the save has something to redraw.
        int widget = widgets.createWidget(HabitWidget.class, R.layout.widget_layout);
        server.makeVip(id);
        View me = meTab();
        me.findViewById(R.id.widget_theme).performClick();
        SetWidgetThemeActivity skin = start(SetWidgetThemeActivity.class, nextStarted()).get();
        skin.findViewById(R.id.theme_recommend_2).performClick();
        skin.findViewById(R.id.save).performClick();
        // Preset 2 stores these four values: top colour, bottom colour, bottom alpha as a percent,
        // and text colour.
        assertEquals(6, HabitSharedPre.instance().getInt("widget_top_color"));
        assertEquals(2, HabitSharedPre.instance().getInt("widget_bottom_color"));
        assertEquals(60, HabitSharedPre.instance().getInt("widget_bottom_alpha"));
        assertEquals(1, HabitSharedPre.instance().getInt("widget_bottom_text_color"));
        ImageView bottom = (ImageView) widgets.getViewFor(widget).findViewById(R.id.widget_bottom);
        // An alpha of 60 percent becomes 153 on the 0 to 255 scale, since 0.6 × 255 = 153.
        assertEquals(153, bottom.getImageAlpha());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(skin.isFinishing());

        // the same save for a user without VIP: kept, then the VIP guide
        HabitSharedPre.instance().setBoolean("isVip", false);
        // Started with no intent, straight after VIP was cleared locally.
        SetWidgetThemeActivity again = start(SetWidgetThemeActivity.class, null).get();
        again.findViewById(R.id.theme_recommend_4).performClick();
        again.findViewById(R.id.save).performClick();
        // Preset 4's alpha of 30 is saved even without VIP.
        assertEquals(30, HabitSharedPre.instance().getInt("widget_bottom_alpha"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipGuideDialog);
        // Without VIP the screen stays open behind the guide.
        assertFalse(again.isFinishing());
    }
}
