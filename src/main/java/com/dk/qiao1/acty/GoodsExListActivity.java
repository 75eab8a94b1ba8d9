/*
 * Shows goods exchanges in a vertical, pull-to-refresh list loaded through ApiGoodsExchangeList.
 * onCreate sends the first request and each swipe sends another through getList. Every reply
 * reaches Success or Failed, and either one stops the refresh spinner. Page start and end go to
 * TCAgent in onResume and onPause.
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
import com.dk.qiao1.adapter.GoodsExchangeAdapter;
import com.dk.qiao1.api.ApiGoodsExchangeList;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class GoodsExListActivity extends Activity implements OnApiListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GoodsExchangeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_goods_ex_list);
        Util.setStatusBarColor(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new GoodsExchangeAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first load has no separate loading view; the refresh spinner appears only when the
        // user swipes.
        getList();
    }

    /**
     * Used for both the first load and every refresh, so each reply comes back to Success under
     * the same API name.
     */
    private void getList() {
        HttpRestClient.api(new ApiGoodsExchangeList(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String API, Object response) {
        // The spinner is stopped before the name check, so a reply for any API ends the refresh.
        swipeRefreshLayout.setRefreshing(false);
        if (API.equals("habit/getGoodsExchangeList")) {
            ArrayList list = (ArrayList) response;
            // The raw list goes to adapter.addList unchanged.
            adapter.addList(list);
        }
    }

    @Override
    public void Failed(String API, String msg) {
        // Any failure stops the spinner before the message is toasted, so the user can swipe to
        // try again.
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, msg);
    }
}
