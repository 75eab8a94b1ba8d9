/*
 * Shows a vertical list of shop goods and runs a lottery spin through GoodsListAdapter. Data comes
 * from HttpRestClient calls that report back to this activity's Success and Failed callbacks. On
 * create, and on each pull-to-refresh, it requests the goods list and the used-exp value, and each
 * reply is routed to the adapter by its api name. A lottery tap sends the turntable request, and
 * the returned integer starts the adapter's spin. When the adapter calls showResult, the busy flag
 * clears, used exp reloads and a result dialog appears; isLotterying is the only state the lottery
 * steps share.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.adapter.GoodsListAdapter;
import com.dk.qiao1.api.ApiExpTurntable;
import com.dk.qiao1.api.ApiGetUsedExp;
import com.dk.qiao1.api.ApiGoodsList;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.UsedExp;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.LotteryDialog;
import com.dk.qiao1.widget.LotteryView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class ShopActivity extends Activity implements OnApiListener {
    private RecyclerView recyclerView;
    private GoodsListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True from the turntable request until showResult runs or the turntable call fails, so a
     * second spin cannot start while one is pending.
     */
    private boolean isLotterying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_shop);
        Util.setStatusBarColor(ShopActivity.this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both requests report through Success or Failed, and either reply stops the
                // refresh spinner, so it can stop before the second reply arrives.
                getList();
                getUsedExp();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(this);
        recyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerLayoutManager);

        // The adapter's lottery view calls getResult to ask the server for an outcome, and
        // showResult once the spin has ended.
        adapter = new GoodsListAdapter(this, this, new LotteryView.OnLotteryListener() {
            @Override
            public void getResult() {
                // Repeat taps are ignored while a request or spin is in progress, so only one
                // turntable call is in flight at a time.
                if (!isLotterying) {
                    isLotterying = true;
                    TCAgent.onEvent(ShopActivity.this, "Shop_番茄小店  点击番茄抽奖");
                    HttpRestClient.api(new ApiExpTurntable(), ShopActivity.this);
                }
            }

            @Override
            public void showResult(String resultName) {
                isLotterying = false;
                TCAgent.onEvent(ShopActivity.this, "Shop_番茄小店  番茄抽奖结果：" + resultName);
                // Requests a fresh used-exp value so the adapter shows the figure after the spin.
                getUsedExp();
                LotteryDialog dialog = new LotteryDialog(ShopActivity.this, resultName);
                dialog.show();
            }
        });

        recyclerView.setAdapter(adapter);

        findViewById(R.id.exchange_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(ShopActivity.this, "Shop_番茄小店  兑换记录");
                Intent intent = new Intent(ShopActivity.this, GoodsExListActivity.class);
                startActivity(intent);
            }
        });
        // The first load uses the same two requests as pull-to-refresh.
        getList();
        getUsedExp();
    }

    private void getList() {
        HttpRestClient.api(new ApiGoodsList(), this);
    }

    private void getUsedExp() {
        HttpRestClient.api(new ApiGetUsedExp(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String apiName, Object entity) {
        swipeRefreshLayout.setRefreshing(false);
        if (apiName.equals("habit/getGoodsList")) {
            ArrayList list = (ArrayList) entity;
            adapter.addList(list);
            return;
        }
        if (apiName.equals("habit/expTurntable")) {
            // Unboxing requires a non-null Integer; the value goes to the adapter's spin
            // unchanged.
            int type = (Integer) entity;
            adapter.startLottery(type);
            return;
        }
        if (apiName.equals("habit/getUsedExp")) {
            UsedExp data = (UsedExp) entity;
            adapter.setUsedExp(data);
        }
    }

    @Override
    public void Failed(String apiName, String message) {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, message);

        if (apiName.equals("habit/expTurntable")) {
            isLotterying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
