/*
 * Shows a vertical, pull-to-refresh list filled from the ApiGetExpNotes request. onCreate sends
 * the first request and each swipe sends another through getList. Every reply comes back to this
 * activity through Success or Failed, and either one stops the refresh spinner and hides the
 * loading indicator. Page start and end are reported to TCAgent in onResume and onPause.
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
import com.dk.qiao1.adapter.ExpNotesAdapter;
import com.dk.qiao1.api.ApiGetExpNotes;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ExpNotesActivity extends Activity implements OnApiListener {


    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ExpNotesAdapter adapter;
    private AVLoadingIndicatorView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_exp_notes);
        Util.setStatusBarColor(this);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loading);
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
        adapter = new ExpNotesAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sends the first load; the loading indicator is shown right after and is hidden again
        // only by Success or Failed.
        getList();
        loadingView.show();
    }

    /**
     * Shared by the first load and by every swipe refresh, so both replies reach Success under the
     * same API name.
     */
    private void getList() {
        HttpRestClient.api(new ApiGetExpNotes(), this);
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
        // Only the notes reply is handled here; its raw list is passed unchanged to
        // adapter.addList.
        if (API.equals("habit/getExpNotes")) {
            swipeRefreshLayout.setRefreshing(false);
            ArrayList list = (ArrayList) response;
            loadingView.hide();
            adapter.addList(list);
        }
    }

    @Override
    public void Failed(String API, String msg) {
            // Runs for every API name, so any failed request clears both progress indicators
            // before the message is toasted.
            loadingView.hide();
            swipeRefreshLayout.setRefreshing(false);
            ToastHelper.show(this, msg);
    }
}
