/*
 * Shows every sign diary in a RecyclerView, each row with its habit's name and icon, the entry's
 * time, day and month, its text and an optional picture. addList replaces the whole backing list
 * and redraws it. onBindViewHolder tags each row's picture and overflow button with its SignDiary,
 * and the listeners attached once in onCreateViewHolder read that tag back on each click. The
 * overflow button opens a popup menu that either hands the diary to EditDiaryActivity through
 * Application.tempSignDiary or, after a confirmation dialog, sends an ApiDeleteSignDiary request
 * whose result goes to the OnApiListener given to the constructor. Tapping the picture opens
 * PictureViewActivity with a shared-element transition.
 */
package com.dk.qiao1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.acty.EditDiaryActivity;
import com.dk.qiao1.acty.PictureViewActivity;
import com.dk.qiao1.api.ApiDeleteSignDiary;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.SignDiary;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AllDiaryAdapter extends RecyclerView.Adapter<AllDiaryAdapter.ViewHolder> {
    /**
     * Used for popups, dialogs, analytics events and starting activities; the picture click casts
     * it to Activity, so for that path it must be one.
     */
    private Context       context;
    /**
     * Receives the outcome of delete requests; the adapter never removes a row itself.
     */
    private OnApiListener onApiListener;

    public AllDiaryAdapter(Context context, OnApiListener onApiListener) {
        this.context = context;
        this.onApiListener = onApiListener;
    }

    /**
     * Replaces rather than appends: clear then addAll, so repeated calls never pile up duplicates.
     * A null argument is ignored and the current rows stay; an empty list empties the view.
     */
    public void addList(ArrayList<SignDiary> diaryList) {
        if (diaryList == null)
            return;
        if (list == null)
            list = new ArrayList<SignDiary>();
        list.clear();
        list.addAll(diaryList);
        notifyDataSetChanged();
        LogHelper.i(this.getClass(), "addDiaryList size = " + list.size());
    }

    /**
     * Stays null until the first non-null addList; getItemCount treats that as zero rows.
     */
    private ArrayList<SignDiary> list;

    /**
     * A single listener serves every row's more button; it learns which diary was tapped only from
     * the view tag set in onBindViewHolder.
     */
    private View.OnClickListener diaryClick        = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view that has never been bound carries no tag, so the click is ignored.
            if (v.getTag() == null)
                return;
            final SignDiary diary = (SignDiary) v.getTag();
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_diary_op, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.item_1:
                            TCAgent.onEvent(context, "Diary_日记列表  修改日记");
                            // The diary object travels through the static field, and only the
                            // habit name goes into the intent extras; each edit choice overwrites
                            // the field.
                            Application.tempSignDiary = diary;
                            Intent intent = new Intent(context, EditDiaryActivity.class);
                            intent.putExtra("habitName", diary.getHabitName());
                            context.startActivity(intent);
                            break;
                        case R.id.item_2:
                            TCAgent.onEvent(context, "Diary_日记列表  删除日记");
                            // Nothing is sent until the user confirms; the cancel button only logs
                            // an analytics event.
                            new AlertDialog.Builder(context).setIcon(
                                    R.drawable.icon).setTitle(R.string.app_name)
                                    .setMessage("确定要删除该日记？").setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    TCAgent.onEvent(context, "Diary_日记列表  删除日记 - 确定");
                                                    // The request runs through HttpRestClient and
                                                    // reports to onApiListener; the adapter's list stays
                                                    // unchanged until addList is called again.
                                                    HttpRestClient.api(
                                                            new ApiDeleteSignDiary(diary.getDiaryId()),
                                                            onApiListener);
                                                }

                                            }).setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    TCAgent.onEvent(context, "Diary_日记列表  删除日记 - 取消");
                                                }

                                            }).show();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    };

    @Override
    public AllDiaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_all_sign_diary, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // Child views are looked up once per holder and cached, so binding never has to call
        // findViewById.
        holder.clickView = v.findViewById(R.id.diary_click);
        holder.diaryTime = (FontTextView) v.findViewById(R.id.time);
        holder.diaryContent = (FontTextView) v.findViewById(R.id.content);
        holder.diaryDay = (FontTextView) v.findViewById(R.id.today_day);
        holder.diaryMonth = (FontTextView) v.findViewById(R.id.today_month);
        holder.diaryImage = (ImageView) v.findViewById(R.id.diary_image);
        holder.more = (ImageView) v.findViewById(R.id.more);
        holder.habitIcon = (ImageView) v.findViewById(R.id.habit_icon);
        holder.habitName = (FontTextView) v.findViewById(R.id.habit_name);
        // Created once per holder, yet it reads the diary from the view's tag at click time, so it
        // stays correct after the holder is recycled for another position.
        holder.diaryImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                TCAgent.onEvent(context, "Diary_日记列表  点击日记图片");
                SignDiary diary = (SignDiary) v.getTag();
                // makeSceneTransitionAnimation needs an Activity. The thumbnail is the shared
                // element under the transition name "vytas", and it animates only into a view with
                // the same transition name in the started activity.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation((Activity) context, holder.diaryImage, "vytas");
                Intent intent = new Intent(context, PictureViewActivity.class);
                intent.putExtra("url", diary.getDiaryImage());
                ActivityCompat.startActivity(context, intent, options.toBundle());
            }
        });
        holder.more.setOnClickListener(diaryClick);
        return holder;
    }

    SimpleDateFormat sf = new SimpleDateFormat("MM-dd  HH:mm:ss");

    SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm:ss");

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SignDiary diary = list.get(position);
        // Tags are reset on every bind because holders are reused; a stale tag would edit, delete
        // or open the diary previously shown in this row.
        holder.more.setTag(diary);
        holder.diaryImage.setTag(diary);

        holder.habitName.setText(diary.getHabitName());

        // Placeholder and error images are the same default, so an empty or failed icon URL shows
        // the default icon; an empty or blank one loads nothing.
        String icon = diary.getHabitIcon();
        Picasso.get().load(icon == null || icon.trim().isEmpty() ? null : icon).placeholder(R.mipmap.icon_add_default)
               .error(R.mipmap.icon_add_default).into(holder.habitIcon);

        // The time is epoch milliseconds, and SimpleDateFormat formats a Number as milliseconds in
        // the default time zone, so a local time of 9:05:03 shows as "09:05:03".
        holder.diaryTime.setText(sf2.format(diary.getTime()));

        holder.diaryContent.setText(diary.getDiaryContent());

        // The Calendar uses the default zone as well. DAY_OF_MONTH 7 shows as "7", and the
        // zero-based MONTH index 2 becomes 3 before it goes to Util.getEngMon.
        Calendar calendarDay = Calendar.getInstance();
        calendarDay.setTime(new Date(diary.getTime()));

        holder.diaryDay.setText("" + calendarDay.get(Calendar.DAY_OF_MONTH));
        holder.diaryMonth.setText(Util.getEngMon(calendarDay.get(Calendar.MONTH) + 1));

        // An empty value and the literal text "null" both hide the picture, and GONE also removes
        // its space. Visibility is set in both branches because a recycled holder keeps the
        // previous row's state.
        if (TextUtils.isEmpty(diary.getDiaryImage()) || diary.getDiaryImage().equals("null")) {
            holder.diaryImage.setVisibility(View.GONE);
        } else {
            holder.diaryImage.setVisibility(View.VISIBLE);
            Picasso.get().load(diary.getDiaryImage()).into(holder.diaryImage);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Caches the views of one row; clickView is looked up but this adapter gives it no listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View          clickView;
        ImageView     more;
        FontTextView  diaryTime;
        FontTextView  diaryContent;
        FontTextView  diaryDay;
        FontTextView  diaryMonth;
        ImageView     diaryImage;
        FontTextView  habitName;
        ImageView     habitIcon;

        ViewHolder(View v) {
            super(v);
        }
    }
}
