/*
 * Lists the diary entries for one habit, identified by the habitId extra of the launching intent.
 * getList sends an ApiSignDiaryList request, and its reply comes back to Success, which fills the
 * adapter and toggles an empty view. Success also handles the delete API by reloading the list.
 * The list is reloaded on create, on pull-to-refresh, after a delete, and in onResume when the
 * static Application.tempNeedRefreshDiary flag is set, which is cleared as it is used. Both
 * callbacks stop the refresh spinner.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.adapter.DiaryAdapter;
import com.dk.qiao1.api.ApiSignDiaryList;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class DiaryActivity extends Activity implements OnApiListener {


    private FontTextView title;

    private int habitId;
    private String habitName;
    private boolean isVip;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView recyclerView;
    private DiaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_dairy);
        Util.setStatusBarColor(this,R.color.dark_tasteless);

        // -1 is the default when the extra is missing; with no id there is nothing to load, so the
        // activity finishes and returns before any view is set up.
        habitId = getIntent().getIntExtra("habitId",-1);
        habitName = getIntent().getStringExtra("habitName");
        if (habitId == -1){
            finish();
            return;
        }

        isVip = HabitSharedPre.instance().getBoolean("isVip");
        title = (FontTextView) findViewById(R.id.title);
        // A null or empty name falls back to the plain title.
        if (TextUtils.isEmpty(habitName)){
            title.setText("打卡日记");
        }else {
            title.setText(habitName+" | 打卡日记");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets this activity as its listener, so results of any API calls it makes
        // arrive in Success or Failed here.
        adapter = new DiaryAdapter(this,habitName,this);
        recyclerView.setAdapter(adapter);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(DiaryActivity.this, "Diary_日记列表  日记须知");

                new NDialog(DiaryActivity.this)
                        .setTitle("打卡日记须知")
                        .setTitleColor(Color.parseColor("#0d6557"))
                        .setTitleSize(16)
                        .setMessage("1.打卡成功后才可以添加日记" +
                                "\n2.过往的日记删除后无法恢复" +
                                "\n3.为了保障您的隐私，建议设置密码锁")
                        .setMessageSize(15)
                        .setMessageColor(Color.parseColor("#3b3b3b"))
                        .setPositiveButtonText("明白了")
                        .setPositiveTextColor(Color.parseColor("#177c6c"))
                        .setCancleable(true)
                        .setOnConfirmListener(new NDialog.OnConfirmListener() {
                            @Override
                            public void onClick(int which) {
                            }
                        })
                        .create(100)
                        .show();

            }
        });

        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        // The flag is cleared as it is read, so each raised flag causes only one reload.
        if (Application.tempNeedRefreshDiary){
            Application.tempNeedRefreshDiary = false;
            getList();
        }
    }

    private void getList(){
        // The call is asynchronous; the list arrives later in Success, and errors arrive in
        // Failed.
        HttpRestClient.api(new ApiSignDiaryList(habitId),this);
    }

    @Override
    public void Success(String apiName, Object object) {
        // The spinner is stopped for every API name, including the delete reply.
        swipeRefreshLayout.setRefreshing(false);
        if (apiName.equals("habit/signDiaryList")){
            ArrayList value = (ArrayList)object;
            // The list is given to the adapter before the null check; the empty view shows when
            // value is null or has no entries.
            adapter.addList(value);
            if (value == null || value.size() == 0){
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
            }
        }else if (apiName.equals("habit/deleteSignDiary")){
            // After a delete, the whole list is fetched again from the server rather than the row
            // being removed locally.
            getList();
            ToastHelper.show(this,"删除成功");
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
