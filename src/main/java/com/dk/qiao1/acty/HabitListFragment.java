/*
 * Shows the user's habit list as the main screen. It first renders a cached list from
 * HabitSharedPre and then refreshes it from the server through HttpRestClient. Every server reply
 * comes back to this fragment's Success or Failed callback, which picks a branch by the event
 * string. The list handler fills the adapter and the widget helper, recomputes the shared
 * Application.syncTotal and toggles a VIP banner. Other screens can set the static
 * Application.tempNeedRefreshList and tempNeedRefreshUser flags to have this fragment reload on
 * its next onResume, and sign results can show dialogs, a review prompt or an ad.
 */
package com.dk.qiao1.acty;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.ManisManager;
import com.dk.qiao1.R;
import com.dk.qiao1.adapter.HabitListAdapter;
import com.dk.qiao1.api.ApiGetAppConfig;
import com.dk.qiao1.api.ApiGetUpdate;
import com.dk.qiao1.api.ApiHabitList;
import com.dk.qiao1.api.ApiUser;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.model.Update;
import com.dk.qiao1.model.User;
import com.dk.qiao1.tableWidget.WidgetHabitUtil;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.AgreementDialog;
import com.dk.qiao1.widget.AnimNumberText;
import com.dk.qiao1.widget.CommentGuideDialog;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.HabitFailedDialog;
import com.dk.qiao1.widget.HabitSuccessDialog;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.necer.ndialog.NDialog;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HabitListFragment extends Fragment implements OnApiListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private HabitListAdapter adapter;
    private AVLoadingIndicatorView loadingView;
    private FontTextView calendarDay;
    private FontTextView calendarMonth;

    private View syncLogView;
    private FontTextView syncLogText;
    private AnimNumberText expTotalText;
    private View setIcon;
    /**
     * Copy of the stored isVip flag, read again on each handleHabitList call. Success uses it for
     * the review prompt, so it stays false until a list has been handled once.
     */
    private boolean isVip;
    /**
     * Kept between onCreateView calls, so the view tree, its listeners and the first requests are
     * built only once per fragment instance.
     */
    protected View mRootView;
    /**
     * Day of the last onResume. It is null until the first resume and is reset in onDestroy.
     */
    private CalendarDay lastOpenDay;

    /**
     * Formats the current date as text so it can be compared with the stored comment_show_date,
     * which limits the review prompt to once per day.
     */
    private SimpleDateFormat yyMMdd;

    public HabitListFragment() {
        yyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Only the first call inflates and wires the layout; any later call returns the same root
        // without sending new requests.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_habit_list, container, false);
            loadingView = (AVLoadingIndicatorView) mRootView.findViewById(R.id.loading);
            swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.recycler_refresh);
            recyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler);
            calendarDay = (FontTextView) mRootView.findViewById(R.id.today_day);
            calendarMonth = (FontTextView) mRootView.findViewById(R.id.today_month);

            syncLogView = mRootView.findViewById(R.id.sync_log);
            syncLogText = (FontTextView) mRootView.findViewById(R.id.sync_log_text);
            expTotalText = (AnimNumberText) mRootView.findViewById(R.id.board_today_add);
            setIcon = mRootView.findViewById(R.id.set_icon);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The fragment is passed as the adapter's OnApiListener, so requests the adapter
            // starts can report through Success and Failed here.
            adapter = new HabitListAdapter(getActivity(), this);
            recyclerView.setAdapter(adapter);


            // The banner stays hidden until handleHabitList finds a non-VIP user with a sync total
            // above zero.
            syncLogView.setVisibility(View.GONE);
            syncLogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "HabitLit_主页  底部同步提醒 - VIP引导");
                    Intent goGetVip = new Intent(getActivity(), GetVipActivity.class);
                    goGetVip.putExtra("rechargeFrom", 6);
                    startActivity(goGetVip);
                }
            });


            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getList();
                }
            });
            mRootView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "HabitLit_主页  添加第2/3个目标");
                    Intent intent = new Intent(getActivity(), AddHabitActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.chart_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "HabitLit_主页  图表统计");
                    Intent intent = new Intent(getActivity(), ChartActivity.class);
                    startActivity(intent);
                }
            });

            // The cached reply is parsed with the list API's own parser. A non-empty result is
            // shown at once without the spinner, while a missing cache, or one that parses to null
            // or to an empty list, keeps the spinner until the network reply arrives.
            String json = HabitSharedPre.instance().getString("last_habit_list_cache");
            if (!TextUtils.isEmpty(json)) {
                ArrayList<Habit> list = (ArrayList<Habit>) new ApiHabitList(getActivity()).getParser().parse(json);
                if (list != null && list.size() > 0) {
                    loadingView.hide();
                    handleHabitList(list);
                } else {
                    loadingView.show();
                }
            } else {
                loadingView.show();
            }
            // The network refresh runs whether or not the cache was used, and its reply goes
            // through handleHabitList again.
            getList();

            HttpRestClient.api(new ApiGetUpdate(getActivity()), HabitListFragment.this);
            HttpRestClient.api(new ApiGetAppConfig(), HabitListFragment.this);

            // The agreement dialog appears on each first view creation until show_agreement is
            // stored as true.
            if (!HabitSharedPre.instance().getBoolean("show_agreement")) {
                AgreementDialog agreementDialog = new AgreementDialog(getActivity());
                agreementDialog.show();
            }

        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), getClass().getSimpleName());
        // Each flag is cleared before its request, so a screen that sets it again later triggers
        // one more reload on a later resume.
        if (Application.tempNeedRefreshList) {
            Application.tempNeedRefreshList = false;
            getList();
        }
        if (Application.tempNeedRefreshUser) {
            Application.tempNeedRefreshUser = false;
            getUser();
        }

        // A resume on another date than the last one reloads the list.
        if (lastOpenDay == null) {
            lastOpenDay = CalendarDay.today();
        } else {
            if (!lastOpenDay.equals(CalendarDay.today())) {
                lastOpenDay = CalendarDay.today();
                getList();
            }
        }

        // The month is passed to Util.getEngMon with one added, so a getMonth value of 0 becomes
        // 1.
        calendarMonth.setText(Util.getEngMon(CalendarDay.today().getMonth() + 1));
        calendarDay.setText(String.valueOf(CalendarDay.today().getDay()));
    }

    private void getList() {
        HttpRestClient.api(new ApiHabitList(getActivity()), HabitListFragment.this);
    }

    private void getUser() {
        HttpRestClient.api(new ApiUser(getActivity()), HabitListFragment.this);
    }

    /**
     * Both the cache path and the network reply use this method. It reads isVip and exp from
     * preferences, so it shows whatever getUser last stored there.
     */
    private void handleHabitList(ArrayList<Habit> list) {
        adapter.addList(list);
        WidgetHabitUtil.updateHabitList(getActivity(), list);
        isVip = HabitSharedPre.instance().getBoolean("isVip");

        // The sync total is the sum of getTotalDay over all habits, for example 3 + 7 = 10. An
        // empty list has a total of 0 and no banner.
        if (list != null && list.size() > 0) {
            // The total is reset before summing so that repeated calls do not add onto the
            // previous result.
            Application.syncTotal = 0;
            for (int i = 0; i < list.size(); i++) {
                Application.syncTotal += list.get(i).getTotalDay();
            }
            // Example: a non-VIP user with a total of 10 sees "10" in the banner, while a VIP user
            // or a total of 0 hides it.
            if (!isVip && Application.syncTotal > 0) {
                syncLogText.setText(String.valueOf(Application.syncTotal));
                syncLogView.setVisibility(View.VISIBLE);
            } else {
                syncLogView.setVisibility(View.GONE);
            }
        } else {
            Application.syncTotal = 0;
            syncLogView.setVisibility(View.GONE);
        }
        int exp = HabitSharedPre.instance().getInt("exp");
        // The format pattern prints exp as a whole number with no decimals.
        expTotalText.showNumberWithAnimation(exp, "%1$01.0f");
    }

    @Override
    public void Success(String event, Object returnObj) {
        if (event.equals("habit/sign") || event.equals("habit/signYesterday")) {
            // Setting the flags as well as calling getList means the next onResume reloads the
            // list again and refreshes the user, which updates exp and the VIP state.
            Application.tempNeedRefreshList = true;
            Application.tempNeedRefreshUser = true;
            getList();

            Habit item = (Habit) returnObj;
            String today = yyMMdd.format(Long.valueOf(new Date().getTime()));
            if (item.getState() == Habit.HABIT_STATE_DONE) {
                HabitSuccessDialog dialog = new HabitSuccessDialog(getActivity(), item);
                dialog.show();
            } else {
                boolean hasComment = HabitSharedPre.instance().getBoolean("comment_click");
                String commentTimes = HabitSharedPre.instance().getString("comment_show_date", null);
                // The review prompt appears only for VIP users whose habit total reaches 5, 10 or
                // 15 days, when comment_click is false and the prompt was not already shown today.
                // For example, a total of 10 on a new day shows it and stores today's date.
                if (isVip && (item.getTotalDay() == 5 || item.getTotalDay() == 10 || item.getTotalDay() == 15) && !hasComment && !today.equals(commentTimes)) {
                    HabitSharedPre.instance().setString("comment_show_date", today);
                    CommentGuideDialog dialog = new CommentGuideDialog(getActivity());
                    dialog.show();
                }

                // When ManisManager allows it, the ad loads after every sign result whose state is
                // not done.
                if (ManisManager.instance().shouldShowAd()) {
                    ManisManager.instance().loadInteractionExpressAd(getActivity());
                }
            }
        } else if (event.equals("habit/cancelSign")) {
            Application.tempNeedRefreshList = true;
            Application.tempNeedRefreshUser = true;
            ToastHelper.show(getActivity(), "已取消今日的打卡");
            getList();
        } else if (event.equals("habit/3HabitList")) {
            // Both the pull-to-refresh indicator and the first-load spinner are stopped before the
            // list is applied.
            swipeRefreshLayout.setRefreshing(false);
            loadingView.hide();
            handleHabitList((ArrayList<Habit>) returnObj);
        } else if (event.equals("habit/getUpdate")) {
            final Update update = (Update) returnObj;
            LogHelper.i(getClass(), "update.getVersionCode() = " + update.getVersionCode()
                    + " Util.getVersionCode(this) =  " + Util.getVersionCode(getActivity()));
            // The dialog appears only when the server's version code is higher than the installed
            // one, for example 42 against 41.
            if (update.getVersionCode() > Util.getVersionCode(getActivity())) {
                NDialog dialog = new NDialog(getActivity());
                dialog.setTitle("发现新版本 v" + update.getVersionName())
                        .setTitleColor(Color.parseColor("#0d6557"))
                        .setTitleSize(17)
                        .setMessage(update.getVersionText())
                        .setMessageSize(15)
                        .setMessageColor(Color.parseColor("#707070"))
                        .setPositiveButtonText("极速更新")
                        .setPositiveTextColor(Color.parseColor("#177c6c"))
                        .setNegativeButtonText("下次")
                        .setNegativeTextColor(Color.parseColor("#239381"))
                        .setButtonCenter(false)
                        .setButtonSize(14)
                        .setCancleable(true)
                        .setOnConfirmListener(new NDialog.OnConfirmListener() {
                            @Override
                            public void onClick(int which) {
                                // Only which == 1 opens the download URL with a VIEW intent; any
                                // other value just closes the dialog.
                                if (which == 1) {
                                    TCAgent.onEvent(getActivity(), "HabitLit_主页  新版本更新");
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(update.getDownloadUrl());
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            }
                        })
                        .create(100).show();
            }
        } else if (event.equals("habit/user")) {
            // These fields go to preferences, where handleHabitList later reads isVip and exp. A
            // null user leaves the stored values unchanged.
            User user = (User) returnObj;
            if (user != null) {
                HabitSharedPre.instance().setBoolean("isVip", user.isVip());
                HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
                HabitSharedPre.instance().setString("userName", user.getUserName());
                HabitSharedPre.instance().setString("head", user.getHead());
                HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
                HabitSharedPre.instance().setInt("exp", user.getExp());
            }

        } else if (event.equals("habit/noteCardShow")) {

        }
    }

    @Override
    public void Failed(String event, String errorMsg) {
        swipeRefreshLayout.setRefreshing(false);
        loadingView.hide();
        ToastHelper.show(getActivity(), errorMsg);
        // Only this exact message causes a logout. Preferences and the widget are cleared, the
        // splash screen starts with NEW_TASK and CLEAR_TOP, and the host activity is finished if
        // it is not already finishing.
        if (errorMsg != null && errorMsg.equals("用户登录Token过期")) {
            HabitSharedPre.instance().logout();
            WidgetHabitUtil.logout(getActivity());
            Intent goLogin = new Intent(getActivity(), SplashActivity.class);
            goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goLogin);
            if (getActivity() != null && !getActivity().isFinishing())
                getActivity().finish();
        } else {
            // A failed sign reloads the list so that the rows match the server again. The
            // goal-failed message also opens the failure dialog.
            if (event.equals("habit/sign") || event.equals("habit/signYesterday")) {
                getList();
                if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("根据您设定的打卡计划，已无法完成，目标失败")) {
                    HabitFailedDialog dialog = new HabitFailedDialog(getActivity());
                    dialog.show();
                }
            } else if (event.equals("habit/3HabitList")) {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the day means a later onResume on this instance records today without an extra
        // reload.
        lastOpenDay = null;
    }

}
