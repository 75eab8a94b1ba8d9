/*
 * Builds the add-habit form. It has a name field and aim and scope day fields filled from a fresh
 * Habit, plus a four-column grid of recommended habits that is requested from the server during
 * onCreate. Tapping a recommendation copies its description into the name and its icon URL into
 * iconUrl, and loads that picture with Picasso. The add button sends the trimmed name, iconUrl and
 * the day texts as typed. Both server answers come back to Success, told apart by API name. A
 * finished add sets the refresh flag and closes the screen; any failure re-enables the button and
 * shows the message.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.adapter.RecommendHabitGridAdapter;
import com.dk.qiao1.api.ApiAddHabit;
import com.dk.qiao1.api.ApiRecommendHabitList;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.model.HabitIcon;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * Adds a habit: a name (typed or taken from a recommendation with its icon) and the target of at
 * least aimSignDay signs within scopeSignDay days.
 */
public class AddHabitActivity extends Activity implements OnApiListener {

    private EditText nameEdit;
    private EditText aimEdit;
    private EditText scopeEdit;
    private ImageView iconImage;
    private View addBtn;
    /**
     * Stays empty until a recommendation is tapped, so a habit whose name is only typed is sent
     * with an empty icon URL. Editing the name after a tap does not clear it, so the tapped icon
     * is still sent.
     */
    private String iconUrl = "";
    private RecommendHabitGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_add_habit);
        Util.setStatusBarColor(this);

        nameEdit = (EditText) findViewById(R.id.habit_name);
        aimEdit = (EditText) findViewById(R.id.aim_day);
        scopeEdit = (EditText) findViewById(R.id.scope_day);
        iconImage = (ImageView) findViewById(R.id.habit_icon);
        addBtn = findViewById(R.id.add_habit);
        iconImage.setImageResource(R.mipmap.icon_add_default);
        // The defaults of Habit: at least 21 signs within 30 days.
        Habit defaults = new Habit();
        aimEdit.setText(String.valueOf(defaults.getAimSignDay()));
        scopeEdit.setText(String.valueOf(defaults.getScopeSignDay()));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new RecommendHabitGridAdapter(this);
        adapter.setOnRecommendHabitListener(new RecommendHabitGridAdapter.OnRecommendHabitListener() {
            @Override
            public void onClick(HabitIcon habitIcon) {
                nameEdit.setText(habitIcon.getIconDescribe());
                // Puts the cursor after the copied text so the user can go on typing.
                nameEdit.setSelection(nameEdit.getText().length());
                iconUrl = habitIcon.getIconUrl();
                // With an empty URL nothing is loaded, and the image keeps whatever it showed
                // before.
                if (!TextUtils.isEmpty(iconUrl)) {
                    Picasso.get().load(iconUrl).placeholder(R.mipmap.icon_add_default)
                            .error(R.mipmap.icon_add_default).into(iconImage);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is checked on this side. The two day fields go as raw text, even
                // when empty.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastHelper.show(AddHabitActivity.this, "请输入目标名称");
                    return;
                }
                TCAgent.onEvent(AddHabitActivity.this, "AddHabit_添加目标  确定添加");
                // Disabled until the answer, so one tap adds one habit; the server checks the days.
                addBtn.setEnabled(false);
                HttpRestClient.api(new ApiAddHabit(AddHabitActivity.this, name, iconUrl,
                        aimEdit.getText().toString(), scopeEdit.getText().toString()), AddHabitActivity.this);
            }
        });

        // The answer arrives in Success under habit/getHabitIconList and fills the grid.
        HttpRestClient.api(new ApiRecommendHabitList(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void Success(String apiName, Object object) {
        if (apiName.equals("habit/getHabitIconList")) {
            // The unchecked cast depends on this API name always delivering an ArrayList of
            // HabitIcon.
            adapter.addList((ArrayList<HabitIcon>) object);
        } else if (apiName.equals("habit/add")) {
            // Static flag that another screen reads to learn that its habit list is out of date.
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "添加成功");
            finish();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // Also runs when the icon list fails to load, while the button is still enabled, so it
        // does no harm there.
        addBtn.setEnabled(true);
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
