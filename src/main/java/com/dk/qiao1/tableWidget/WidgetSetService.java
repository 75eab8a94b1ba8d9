/*
 * Supplies the rows of a home-screen habit list widget: the service hands each host a
 * WidgetFactory, which copies the habit list from WidgetHabitUtil on every data-set change and
 * builds one row of RemoteViews per habit. Each row shows a tick image, a "total/scope" count and
 * the habit name, coloured grey or white by the stored widget_bottom_text_color setting. Taps go
 * back as fill-in intents that carry a type code (1 for the row, 2 for the tick) and the habit id,
 * to be merged into the click template the widget sets.
 */
package com.dk.qiao1.tableWidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class WidgetSetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory keeps the application context and uses it only for the package name when it
        // builds rows.
        return new WidgetFactory(getApplicationContext(), intent);
    }

    public class WidgetFactory implements RemoteViewsFactory {
        /**
         * Rows in display order. They are replaced as a whole in onDataSetChanged and cleared in
         * onDestroy.
         */
        private List<Habit> list = new ArrayList<>();

        /**
         * The count reported to the host. It is kept apart from list and changes only when a new
         * list is copied in.
         */
        private int mCount = 0;
        private Context mContext;

        public WidgetFactory(Context context, Intent intent) {
            this.mContext = context;
        }

        @Override
        public void onCreate() {
            LogHelper.i(WidgetSetService.class, "HabitWidget onCreate");
        }

        @Override
        public void onDataSetChanged() {
            // A null result keeps the previous rows and count. An empty list clears the rows and
            // sets the count to 0.
            ArrayList<Habit> habitList = WidgetHabitUtil.getHabitList();
            if (habitList != null) {
                list.clear();
                list.addAll(habitList);
                mCount = list.size();
            }
            int size = list.size();
            LogHelper.i(WidgetSetService.class, "HabitWidget onDataSetChanged list.size " + size);
        }

        @Override
        public void onDestroy() {
            LogHelper.i(WidgetSetService.class, "HabitWidget onDestroy!!!!!!!!!!!!!");
            list.clear();
        }

        @Override
        public int getCount() {
            LogHelper.i(WidgetSetService.class, "HabitWidget getCount mCount " + mCount);
            return mCount;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(
                    mContext.getPackageName(),
                    R.layout.widget_cell_habit);

            // position must be below the current list size, or list.get throws.
            Habit model = list.get(position);
            //设置顶部白色分割线
            if (position == 0) {
                views.setViewVisibility(R.id.top_div, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.top_div, View.GONE);
            }
            // 0, which is also the default when the setting is unset, selects grey_6. Any other
            // value selects white.
            int widgetBottomTextColor = HabitSharedPre.instance().getInt("widget_bottom_text_color", 0);

            //打勾
            if (model.isSignToday()) {
                views.setImageViewResource(R.id.habit_sign, R.mipmap.widget_sign_ok);
            } else {
                views.setImageViewResource(R.id.habit_sign, R.mipmap.widget_sign_none);
            }
            // For example, a total of 12 and a scope of 30 gives "12/30".
            views.setTextViewText(R.id.habit_num, model.getTotalDay() + "/" + model.getScopeSignDay());
            views.setTextViewText(R.id.habit_name, model.getName());

            //设置字体颜色
            if (widgetBottomTextColor == 0) {
                views.setTextColor(R.id.habit_num, getResources().getColor(R.color.grey_6));
                views.setTextColor(R.id.habit_name, getResources().getColor(R.color.grey_6));
                // setColorFilter tints the tick image in the same colour as the two texts.
                views.setInt(R.id.habit_sign, "setColorFilter", getResources().getColor(R.color.grey_6));
            } else {
                views.setTextColor(R.id.habit_num, getResources().getColor(R.color.white));
                views.setTextColor(R.id.habit_name, getResources().getColor(R.color.white));
                views.setInt(R.id.habit_sign, "setColorFilter", getResources().getColor(R.color.white));
            }

            //根布局点击
            LogHelper.i(WidgetSetService.this.getClass(), "HabitWidget getViewAt " + position + " " + model.getName());
            // Type 1 marks a tap anywhere on the row and carries only the habit id.
            Bundle rootBundle = new Bundle();
            rootBundle.putInt("type", 1);
            rootBundle.putInt("habitId", model.getHabitId());
            Intent rootIntent = new Intent();
            rootIntent.putExtras(rootBundle);
            views.setOnClickFillInIntent(R.id.root_layout, rootIntent);

            //复选框点击
            Bundle btnBundle = new Bundle();
            // Type 2 marks a tap on the tick. It also carries continueDays and whether today is
            // already signed.
            btnBundle.putInt("type", 2);
            btnBundle.putInt("habitId", model.getHabitId());
            btnBundle.putInt("continueDays", model.getContinueDays());
            btnBundle.putBoolean("isComplete", model.isSignToday());
            Intent btnIntent = new Intent();
            btnIntent.putExtras(btnBundle);
            views.setOnClickFillInIntent(R.id.habit_sign, btnIntent);

            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id. Because hasStableIds is false, the host does not rely
            // on ids staying the same across changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }
}
