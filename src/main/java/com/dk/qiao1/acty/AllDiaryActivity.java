/*
 * Shows every sign diary in one list. The list is fetched with ApiAllSignDiaryList during
 * onCreate, on pull-to-refresh, on resume when the shared refresh flag is set, and after a delete.
 * Results come back through Success and Failed, told apart by API name. A habit/deleteSignDiary
 * answer reloads the whole list instead of changing it locally. Both callbacks stop the refresh
 * spinner first. The empty view follows the last list returned.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.adapter.AllDiaryAdapter;
import com.dk.qiao1.api.ApiAllSignDiaryList;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * The diaries of all habits, in the layout of DiaryActivity, with pull-to-refresh and delete.
 */
public class AllDiaryActivity extends Activity implements OnApiListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private AllDiaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_dairy);
        Util.setStatusBarColor(this, R.color.dark_tasteless);

        ((FontTextView) findViewById(R.id.title)).setText("我的日记本");
        // The notes button belongs to the one-habit screen.
        findViewById(R.id.tip).setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllDiaryAdapter(this, this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
        // Set by the diary editor after a change.
        if (Application.tempNeedRefreshDiary) {
            // Cleared before the load starts, so one change gives one reload.
            Application.tempNeedRefreshDiary = false;
            getList();
        }
    }

    /**
     * Every call starts a fresh request, whether it comes from create, refresh, resume or a
     * delete.
     */
    private void getList() {
        HttpRestClient.api(new ApiAllSignDiaryList(), this);
    }

    @Override
    public void Success(String apiName, Object object) {
        // Stops the spinner for any answer. That includes a delete, whose reload then runs without
        // the spinner showing.
        swipeRefreshLayout.setRefreshing(false);
        if (apiName.equals("habit/getAllSignDiary")) {
            ArrayList value = (ArrayList) object;
            adapter.addList(value);
            // The empty view is shown when the list is null or has no items, for example after the
            // last diary has been deleted.
            findViewById(R.id.empty_view).setVisibility(value == null || value.size() == 0 ? View.VISIBLE : View.GONE);
        } else if (apiName.equals("habit/deleteSignDiary")) {
            // Reloading from the server keeps the rows and the empty view in line with what the
            // server holds after the delete.
            getList();
            ToastHelper.show(this, "删除成功");
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        // A failed load keeps the rows already shown; only the spinner and a toast change.
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
