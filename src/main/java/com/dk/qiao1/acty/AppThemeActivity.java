/*
 * Lists every theme style as a row built in code. Each theme's six colours are read through a
 * ContextThemeWrapper, so this screen never has to apply that theme itself. The stored
 * CURRENT_THEME index decides which row gets the in-use mark. A tap stores the row's index, points
 * Application.currentTheme at that style and recreates the activity. The new onCreate then applies
 * the chosen theme and marks the new row.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import android.view.ContextThemeWrapper;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.model.AppTheme;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

/**
 * Lists the seven app themes with their colours; a tap stores and applies one.
 */
public class AppThemeActivity extends Activity {

    // Names of the styles Application.getThemeStyle maps from 0 to 6.
    private static final String[] NAMES = {"默认绿", "中国红", "活力橙", "天空蓝", "明亮黄", "少女粉", "微信绿"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_app_theme);
        Util.setStatusBarColor(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout list = (LinearLayout) findViewById(R.id.theme_list);
        // Compared with each row index below, so a stored value outside the range of NAMES marks
        // no row.
        int current = HabitSharedPre.instance().getInt(HabitSharedPre.CURRENT_THEME);
        // The length of NAMES sets how many styles are read. Any name added here needs a matching
        // style in Application.getThemeStyle.
        for (int i = 0; i < NAMES.length; i++) {
            list.addView(themeRow(loadTheme(i), i, i == current));
        }
    }

    // Reads the six colours of theme i from its style.
    private AppTheme loadTheme(int i) {
        // The wrapper resolves attributes against style i, while the activity keeps the theme it
        // was created with.
        ContextThemeWrapper c = new ContextThemeWrapper(this, Application.getThemeStyle(i));
        AppTheme theme = new AppTheme();
        theme.setColorName(NAMES[i]);
        theme.setColor1(ViewUtil.getAttrColor(c, R.attr.color_1));
        theme.setColor2(ViewUtil.getAttrColor(c, R.attr.color_2));
        theme.setColor3(ViewUtil.getAttrColor(c, R.attr.color_3));
        theme.setColor4(ViewUtil.getAttrColor(c, R.attr.color_4));
        theme.setColor5(ViewUtil.getAttrColor(c, R.attr.color_5));
        theme.setColor6(ViewUtil.getAttrColor(c, R.attr.color_6));
        return theme;
    }

    // One row: the name in the theme's colour, then its six colour swatches.
    private View themeRow(AppTheme theme, final int index, boolean selected) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Padding and swatch size are given in dp and converted to pixels, so rows keep their
        // proportions across screen densities.
        int pad = (int) Util.dpToPixel(this, 15);
        row.setPadding(pad, pad, pad, pad);
        FontTextView name = new FontTextView(this);
        name.setText(selected ? theme.getColorName() + "（使用中）" : theme.getColorName());
        name.setTextSize(16);
        name.setTextColor(theme.getColor5());
        // A width of 0 with weight 1 lets the name fill whatever space the fixed swatches leave,
        // which pushes the swatches to the end of the row.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Each swatch is a 22 dp square, so the six together take 132 dp of the row.
        int size = (int) Util.dpToPixel(this, 22);
        int[] colors = {theme.getColor1(), theme.getColor2(), theme.getColor3(),
                theme.getColor4(), theme.getColor5(), theme.getColor6()};
        for (int color : colors) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            row.addView(swatch, new LinearLayout.LayoutParams(size, size));
        }
        // index is final so that each row's listener keeps its own value.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(AppThemeActivity.this, "AppTheme_APP主题色  " + NAMES[index]);
                // Stored first so the choice survives a restart, then set in memory so screens
                // created from now on use it.
                HabitSharedPre.instance().setInt(HabitSharedPre.CURRENT_THEME, index);
                Application.currentTheme = Application.getThemeStyle(index);
                // This screen is rebuilt now; MainActivity rebuilds itself when it resumes.
                recreate();
            }
        });
        return row;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
