/*
 * Shows a refreshable list of the user's habits, either finished ones or failed and abandoned
 * ones, chosen by the "type" extra. getList sets the title and picks the request from listType,
 * and both the first load and each swipe-to-refresh go through it. Replies arrive in Success and
 * Failed, which stop the indicators and hand a fetched list to the adapter. A successful delete
 * reply triggers a reload.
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
import com.dk.qiao1.adapter.EndListAdapter;
import com.dk.qiao1.api.ApiEndHabitList;
import com.dk.qiao1.api.ApiLostHabitList;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class EndListActivity extends Activity implements OnApiListener{

	private AVLoadingIndicatorView loadingView;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private EndListAdapter adapter;
	private FontTextView title;
	/**
	 * 1 selects finished habits and 2 failed or abandoned ones. 1 is also used when the extra is
	 * missing.
	 */
	private int listType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(Application.currentTheme);
		setContentView(R.layout.activity_end_list);
		Util.setStatusBarColor(this);
		
		listType = getIntent().getIntExtra("type", 1);
		title = findViewById(R.id.title);
		loadingView = findViewById(R.id.loading);
		swipeRefreshLayout = findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getList();
			}
		});		
		recyclerView = findViewById(R.id.recycler);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);	
        
        // listType goes to the adapter as well as choosing the request, so both follow the same
        // type for the life of this screen.
        adapter = new EndListAdapter(this,listType,this);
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
	}
	
	private void getList() {
		loadingView.show();
		// Any type other than 1 or 2 sends no request, so the loading indicator stays shown.
		if(listType == 1) {
			title.setText("已完成的目标");
			HttpRestClient.api(new ApiEndHabitList(), this);
		}else if(listType == 2) {
			title.setText("失败或放弃的目标");
			HttpRestClient.api(new ApiLostHabitList(), this);
		}
	}
	@Override
	public void Success(String action, Object result) {
		// The refresh spinner stops on every reply, whatever its action.
		swipeRefreshLayout.setRefreshing(false);
		if(action.equals("habit/EndHabitList") 
				|| action.equals("habit/LostHabitList")) {
			ArrayList list = (ArrayList)result;
			loadingView.hide();
			adapter.addList(list);
		}
		// After a delete succeeds the whole list is fetched again, so the rows follow the server's
		// state.
		if(action.equals("habit/deleteLostHabit")) {
			ToastHelper.show(this, "删除成功");
			getList();
		}
	}
	@Override
	public void Failed(String action, String info) {
		// Hides both indicators for any failed action and shows the server's message.
		loadingView.hide();
		swipeRefreshLayout.setRefreshing(false);
		ToastHelper.show(this, info);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getClass().getSimpleName());
	}
}
