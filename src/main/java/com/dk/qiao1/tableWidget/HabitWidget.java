/*
 * Draws and drives a home-screen habit widget. updateWidgetView builds the whole view each time
 * from preferences: a tip panel when there is no login token or no VIP flag, otherwise a themed
 * header and a list fed by WidgetSetService. Clicks come back to onReceive as broadcasts, either
 * list-row clicks (open a habit or sign today) or a refresh button encoded in a data URI. Sign-in
 * requests answer through Success and Failed, which fetch the list again and hand it to
 * WidgetHabitUtil, and that call redraws every instance.
 */
package com.dk.qiao1.tableWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.acty.MainActivity;
import com.dk.qiao1.acty.SetWidgetThemeActivity;
import com.dk.qiao1.acty.SplashActivity;
import com.dk.qiao1.api.ApiHabitList;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * The receiver instance also acts as the API listener, so its callbacks depend on the context
 * field saved by the last broadcast.
 */
public class HabitWidget extends AppWidgetProvider implements OnApiListener{

    /**
     * Custom action: any broadcast carrying it makes onReceive redraw every instance of this
     * widget.
     */
    public static final String ACTION_UPDATE_ALL = "com.dk.qiao1.widget.UPDATE_ALL";
    /**
     * This action is set on the list's click template. onReceive reads the habitId, type,
     * continueDays and isComplete extras that row clicks add to it.
     */
    public static final String CLICK_ITEM_ACTION = "com.dk.qiao1.widget.click.item";
    private static final int CLICK_ID_REFRESH = 1;
    private static final int CLICK_ID_SET = 2;

    /**
     * Saved in onReceive and onUpdate because the API callbacks arrive later and need a context to
     * show toasts and redraw.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so standard widget broadcasts still reach onUpdate, onDeleted and the other
        // callbacks before the custom checks below.
        super.onReceive(context, intent);
        this.context = context;
        String action = intent.getAction();
        LogHelper.i(getClass(), "HabitWidget onReceive "+ action);

        if (ACTION_UPDATE_ALL.equals(action)) {
            updateWidgetView(context, AppWidgetManager.getInstance(context));
        } else if (CLICK_ITEM_ACTION.equals(action)) {
            Bundle bundle = intent.getExtras();
            // A missing extra reads as -1, which matches neither type branch.
            int habitId = bundle.getInt("habitId", -1);
            int type = bundle.getInt("type", -1);
            LogHelper.i(getClass(), "HabitWidget onReceive type = "+ type + "  habitId = "+ habitId);
            // Type 1 opens the main screen for this habit. Type 2 signs today's check-in unless
            // the habit is already complete. Any other type does nothing.
            if(type == 1){
                Intent mainIntent = new Intent(context, MainActivity.class);
                // Needed because the activity is started from a receiver context rather than from
                // an activity.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.putExtra("new_main_todo", 13);
                mainIntent.putExtra("habitId", habitId);
                context.startActivity(mainIntent);
            }else if(type == 2){
                int continueDays = bundle.getInt("continueDays", -1);
                boolean isComplete = bundle.getBoolean("isComplete");
                if(!isComplete){
                    // Passing this as the listener routes the result to Success or Failed on this
                    // same instance.
                    HttpRestClient.api(new ApiHabitSignToday(context, habitId, continueDays), this);
                } else {
                    // A habit that is already complete only gets a toast, and no request is sent.
                    ToastHelper.show(context, "已打卡");
                }
            }
        }else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
            if (buttonId == CLICK_ID_REFRESH) {
                ToastHelper.show(context, "Refreshed");
                updateWidgetView(context, AppWidgetManager.getInstance(context));
            }else if (buttonId == CLICK_ID_SET){
                ToastHelper.show(context, "CLICK_ID_SET");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.context = context;
        LogHelper.i(getClass(), "HabitWidget onUpdate appWidgetIds.length="+ appWidgetIds.length);
        // Redraws every instance found for this provider, not only the ids passed in.
        updateWidgetView(context, appWidgetManager);
    }

    /**
     * Looks up each id registered for this provider and redraws it. WidgetHabitUtil also calls
     * this after the cached list changes.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager){

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, HabitWidget.class));
        for(int id : appWidgetIds){
            updateWidgetView(context, appWidgetManager, id);
        }

    }

    /**
     * Builds a fresh RemoteViews and replaces the widget's entire view, so every visibility and
     * click handler must be set again on each call.
     */
    public static void updateWidgetView(Context context, AppWidgetManager appWidgetManager, int appWidgetId){

        LogHelper.i(HabitWidget.class, "HabitWidget updateWidgetView  id " + appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // With no saved token, only the tip panel is shown and it opens SplashActivity. The method
        // returns before any theme or list setup.
        if(TextUtils.isEmpty(HabitSharedPre.instance().getString("token"))){
            views.setViewVisibility(R.id.top_view, View.GONE);
            views.setViewVisibility(R.id.list_view, View.GONE);
            views.setViewVisibility(R.id.tip_view, View.VISIBLE);
            views.setTextViewText(R.id.tip, "您尚未登录");

            PendingIntent login = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.tip_view, login);

            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        // The user is logged in but not VIP: the tip panel opens MainActivity with toVip set, and
        // the method again returns early.
        if(!HabitSharedPre.instance().getBoolean("isVip")){
            views.setViewVisibility(R.id.top_view, View.GONE);
            views.setViewVisibility(R.id.list_view, View.GONE);
            views.setViewVisibility(R.id.tip_view, View.VISIBLE);
            views.setTextViewText(R.id.tip, "升级高级账户，解锁全部功能");

            Intent vip = new Intent(context, MainActivity.class);
            vip.putExtra("toVip", true);
            PendingIntent vipPending = PendingIntent.getActivity(context, 0,
                    vip, 134217728);
            views.setOnClickPendingIntent(R.id.tip_view, vipPending);

            appWidgetManager.updateAppWidget(appWidgetId, views);

            return;
        }


        views.setViewVisibility(R.id.top_view, View.VISIBLE);
        views.setViewVisibility(R.id.list_view, View.VISIBLE);
        views.setViewVisibility(R.id.tip_view, View.GONE);

        // The title shows the current date, formatted by Util.getDateStrMd.
        views.setTextViewText(R.id.widget_title, Util.getDateStrMd(new Date().getTime()));

        // Theme choices are read from preferences with defaults. Alphas are percentages: the top
        // defaults to 100 and the bottom to 80.
        int topBackType = HabitSharedPre.instance().getInt("widget_top_color", 0);
        int topBackAlpha = HabitSharedPre.instance().getInt("widget_top_alpha", 100);
        int topTextIconColor = HabitSharedPre.instance().getInt("widget_top_text_icon_color", 1);

        int bottomBackType = HabitSharedPre.instance().getInt("widget_bottom_color", 1);
        int bottomBackAlpha = HabitSharedPre.instance().getInt("widget_bottom_alpha", 80);

        views.setImageViewResource(R.id.widget_top, WidgetThemeUtil.getTopBackTypeColor(topBackType));
        // Converts a percentage to a 0–255 alpha: 80 gives (int)(0.8 × 255) = 204, and 100 gives
        // 255.
        views.setInt(R.id.widget_top, "setAlpha", (int) (topBackAlpha / 100F * 255));

        views.setImageViewResource(R.id.widget_bottom, WidgetThemeUtil.getBottomBackTypeColor(bottomBackType));
        views.setInt(R.id.widget_bottom, "setAlpha", (int) (bottomBackAlpha / 100F * 255));

        // A value of 0 makes the title and icons grey; any other value makes them white. The
        // default of 1 gives white.
        int textColor = topTextIconColor == 0 ? R.color.grey_6 : R.color.white;
        views.setTextColor(R.id.widget_title, context.getResources().getColor(textColor));
        views.setInt(R.id.widget_refresh, "setColorFilter",
                ContextCompat.getColor(context, textColor));//设置颜色
        views.setInt(R.id.widget_set, "setColorFilter",
                ContextCompat.getColor(context, textColor));//设置颜色

        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("new_main_todo", 11);
        // Request codes 1, 3 and 4 keep these PendingIntents apart so one does not replace
        // another.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 1,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_top, mainPendingIntent);

        Intent refreshIntent = new Intent();
        refreshIntent.setClass(context, HabitWidget.class);
        refreshIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        refreshIntent.setData(Uri.parse("todo" + ":" + CLICK_ID_REFRESH));
        views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, 3, refreshIntent, 0));

        PendingIntent setPending = PendingIntent.getActivity(context, 4,
                new Intent(context, SetWidgetThemeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_set, setPending);

        Intent serviceIntent = new Intent(context, WidgetSetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI into its data makes intents for different widget ids
        // unequal, because intent matching ignores extras. This gives each instance its own
        // adapter.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_list, serviceIntent);
        // Tells the list adapter to reload, so a newly cached habit list shows up.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);

        Intent listClickIntent = new Intent(context, HabitWidget.class);//监听用
        listClickIntent.setAction(CLICK_ITEM_ACTION);
        // Each row's fill-in intent is merged into this template, so row clicks return to
        // onReceive with CLICK_ITEM_ACTION and the row's extras.
        views.setPendingIntentTemplate(R.id.widget_list,
                PendingIntent.getBroadcast(context, 0, listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Pushes the finished view; nothing set above takes effect until this call.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        LogHelper.i(getClass(), "HabitWidget onEnabled");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogHelper.i(getClass(), "HabitWidget onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        LogHelper.i(getClass(), "HabitWidget onDisabled");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }


    /**
     * Requests the habit list. The answer arrives in Success, whose list branch caches it and
     * redraws.
     */
    private void getList(){
        HttpRestClient.api(new ApiHabitList(context), this);
    }


    @Override
    public void Success(String method, Object object) {
        if(method.equals("habit/sign") || method.equals("habit/signYesterday")){
            Application.tempNeedRefreshList = true;
            Application.tempNeedRefreshUser = true;
            Habit habit = (Habit) object;
            if(habit.getState() == Habit.HABIT_STATE_DONE){
                ToastHelper.show(context, "恭喜你！完成目标！");
            }else{
                ToastHelper.show(context, "打卡成功");
            }
            getList();
        } else if(method.equals("habit/3HabitList")){
            ArrayList<Habit> habitList = (ArrayList<Habit>) object;
            // Caches the list and redraws every instance.
            WidgetHabitUtil.updateHabitList(context, habitList);
            Application.tempNeedRefreshList = true;
        }
    }

    @Override
    public void Failed(String method, String msg) {
        // Shows the API's message using the context saved by the most recent broadcast.
        ToastHelper.show(context, msg);
    }
}
