/*
 * Lists finished habits, either completed or not completed depending on the type chosen at
 * construction, with each row showing the habit's name, dates and a summary sentence. addList
 * replaces the backing list, and onBindViewHolder tags each row's clickable layout with its Habit.
 * A tap hands that habit to HabitDetailActivity through Application.tempHabit. A long press asks
 * for confirmation and then sends ApiDeleteLostHabit, whose outcome goes to the OnApiListener from
 * the constructor.
 */
package com.dk.qiao1.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.api.ApiDeleteLostHabit;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.SmoothCheckBox;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EndListAdapter extends RecyclerView.Adapter<EndListAdapter.ViewHolder> {
    private Context       context;
    private OnApiListener onApiListener;

    /**
     * Fixed for the adapter's lifetime; onBindViewHolder fills the date and summary views only for
     * 1 or 2, and any other value sets just the name.
     */
    private int           listType = 1;                //1是完成目标；2是未完成目标；

    public EndListAdapter(Context context, int type, OnApiListener onApiListener) {
        this.context = context;
        this.listType = type;
        this.onApiListener = onApiListener;
    }

    /**
     * Replaces rather than appends; null is ignored and keeps the current rows, while an empty
     * list clears them.
     */
    public void addList(ArrayList<Habit> habits) {
        if (habits == null)
            return;
        if (list == null)
            list = new ArrayList<Habit>();
        list.clear();
        list.addAll(habits);
        notifyDataSetChanged();
        LogHelper.i(this.getClass(), "addCorIpList infoList.size = " + list.size());
    }

    /**
     * Null until the first non-null addList; getItemCount counts that as zero.
     */
    private ArrayList<Habit> list;

    /**
     * One listener for every row; the habit is read from the tag set in onBindViewHolder, and an
     * untagged view is ignored.
     */
    private View.OnClickListener habitClick        = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null)
                return;
            Habit habit = (Habit) v.getTag();
            TCAgent.onEvent(context, "EndList_已完成/未完成列表  点击目标");
            // The habit goes to the detail screen through the static field, not the intent, and
            // each tap overwrites it.
            Application.tempHabit = habit;
            Intent intent = new Intent(context, HabitDetailActivity.class);
            context.startActivity(intent);

        }
    };


    @Override
    public EndListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_end_habit, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        holder.clickView = v.findViewById(R.id.cell_layout);
        holder.habitName = (FontTextView) v.findViewById(R.id.title_text);
        holder.habitTime = (FontTextView) v.findViewById(R.id.habit_time);
        holder.habitText = (FontTextView) v.findViewById(R.id.habit_text);
        holder.checkBox = (SmoothCheckBox) v.findViewById(R.id.checkbox);

        holder.clickView.setOnClickListener(habitClick);

        // Returning true consumes the long press so it is not treated as a click as well; an
        // untagged view returns false and leaves the event unhandled.
        holder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag() == null)
                    return false;
                final Habit habit = (Habit) v.getTag();
                new AlertDialog.Builder(context).setIcon(R.drawable.icon)
                                                .setTitle(R.string.app_name).setMessage("确定要删除该目标？")
                                                .setPositiveButton("确定",
                                                                   new DialogInterface.OnClickListener() {

                                                                       @Override
                                                                       public void onClick(
                                                                               DialogInterface dialog,
                                                                               int which) {
                                                                           // The request runs only after confirmation and
                                                                           // reports to onApiListener; the list is unchanged
                                                                           // until addList runs again.
                                                                           HttpRestClient.api(
                                                                                   new ApiDeleteLostHabit(
                                                                                           context,
                                                                                           habit.getHabitId()),
                                                                                   onApiListener);

                                                                       }

                                                                   })
                                                .setNegativeButton("取消",
                                                                   new DialogInterface.OnClickListener() {

                                                                       @Override
                                                                       public void onClick(
                                                                               DialogInterface dialog,
                                                                               int which) {
                                                                       }

                                                                   }).show();
                return true;
            }
        });
        return holder;
    }

    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Habit habit = list.get(position);
        // The tag is reset on every bind because holders are reused; a stale one would open or
        // delete the wrong habit.
        holder.clickView.setTag(habit);
        holder.habitName.setText(habit.getName());
        // Completed goals show the checkbox as checked and set it not checkable, plus start and
        // end dates formatted yyyy-MM-dd in the default zone.
        if (listType == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(true, true);
            holder.checkBox.setCheckable(false);
            String startDate = sf.format(habit.getStartTime());
            String endDate = sf.format(habit.getEndTime());
            holder.habitTime.setText("从 " + startDate + " 到 " + endDate);
            LogHelper.i(this.getClass(), "habit.getTotalDay() = " + habit.getTotalDay());
            holder.habitText.setText("打卡满" + habit.getTotalDay() + "天，目标已达成");
        } else if (listType == 2) {
            // Not-completed goals hide the checkbox and show only the start date.
            holder.checkBox.setVisibility(View.GONE);
            String startDate = sf.format(habit.getStartTime());
            holder.habitTime.setText("从 " + startDate + " 开始打卡");
            // For a failed goal with total 12, scope 30 and aim 21, the text reads
            // "打卡12天，未能在30天内达成21次，目标失败". Any state other than fail or abandon leaves habitText as
            // it was.
            if (habit.getState() == Habit.HABIT_STATE_FAIL) {
                holder.habitText.setText(
                        "打卡" + habit.getTotalDay() + "天，未能在" + habit.getScopeSignDay() + "天内达成" +
                                habit.getAimSignDay() + "次，目标失败");
            } else if (habit.getState() == Habit.HABIT_STATE_ABANDON) {
                holder.habitText.setText("打卡" + habit.getTotalDay() + "天后，你放弃了目标");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows before the first addList.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View             clickView;
        FontTextView     habitName;
        FontTextView     habitTime;
        FontTextView     habitText;
        SmoothCheckBox   checkBox;

        ViewHolder(View v) {
            super(v);
        }
    }
}
