package com.dk.qiao1.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.util.Util;
import com.tendcloud.tenddata.TCAgent;

/**
 * Home: the tabs 目标 (0), 发现 (1) and 我的 (2), each fragment added the first time its tab is
 * shown and then switched by show/hide so it keeps its view. Also handles the extras the widget sends.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Index i matches tabs[i] and the tag "tab" + i.
     */
    private Fragment[] fragments = new Fragment[3];
    private View[] tabs;
    private int currentTab;
    // Theme the screen was built with; AppThemeActivity changes Application.currentTheme.
    private int shownTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_main);
        Util.setStatusBarColor(this);
        shownTheme = Application.currentTheme;

        tabs = new View[]{findViewById(R.id.tab_habit), findViewById(R.id.tab_circle), findViewById(R.id.tab_set)};
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fragments.length; i++) {
            // After a recreate the fragment manager has restored the tabs shown before.
            fragments[i] = fm.findFragmentByTag("tab" + i);
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // A rebuilt screen returns to the tab saved in onSaveInstanceState.
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"));
        // A recreate delivers the same intent again; its extras were handled the first time.
        if (savedInstanceState == null) {
            handleExtras(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls then see this intent, not the first one.
        setIntent(intent);
        handleExtras(intent);
    }

    private void handleExtras(Intent intent) {
        if (intent.getBooleanExtra("toVip", false)) {
            startActivity(new Intent(this, GetVipActivity.class));
        }
        int todo = intent.getIntExtra("new_main_todo", 0);
        // 13 opens a habit's detail and 11 switches to 目标. The default 0 and any other value do
        // nothing.
        if (todo == 13) {
            // HabitDetailActivity would first draw a stale tempHabit; it fetches by id instead.
            Application.tempHabit = null;
            Intent detail = new Intent(this, HabitDetailActivity.class);
            // A missing habitId is passed on as -1.
            detail.putExtra("habitId", intent.getIntExtra("habitId", -1));
            startActivity(detail);
        } else if (todo == 11) {
            showTab(0);
        }
    }

    /**
     * Shows tab 0 (目标), 1 (发现) or 2 (我的) and hides the others.
     */
    public void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragments[index] == null) {
            // Added the first time, so 发现 and 我的 read the prefs the home's load has written.
            fragments[index] = index == 0 ? new HabitListFragment() : index == 1 ? new CircleFragment() : new SetFragment();
            ft.add(R.id.main_content, fragments[index], "tab" + index);
        }
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
            // Inactive tabs are dimmed to 40% opacity.
            tabs[i].setAlpha(i == index ? 1f : 0.4f);
        }
        // Runs at once, so the fragment is in the manager before the next showTab or
        // findFragmentByTag. Allowing state loss keeps it from throwing when called from
        // onNewIntent after state was saved.
        ft.commitNowAllowingStateLoss();
        currentTab = index;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        // Every screen applies the theme in onCreate, so a new theme needs a rebuild.
        if (shownTheme != Application.currentTheme) {
            // The tab survives through onSaveInstanceState, and the extras are not handled again.
            recreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
