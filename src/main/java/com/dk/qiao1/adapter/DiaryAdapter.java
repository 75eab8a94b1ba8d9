/*
 * Lists the sign diaries of one habit, whose name is fixed when the adapter is built, with each
 * entry's time, day and month, text and optional picture. addList swaps in a new list, and
 * onBindViewHolder stores each row's SignDiary as the tag of its picture and overflow button so
 * that listeners made once per holder act on the diary currently shown. The overflow menu either
 * passes the diary to EditDiaryActivity through Application.tempSignDiary along with the
 * constructor's habit name, or confirms and sends an ApiDeleteSignDiary request whose result goes
 * to the supplied OnApiListener. Tapping the picture opens PictureViewActivity with a
 * shared-element transition.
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

public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {
    /**
     * Used for popups, dialogs, analytics and starting activities; the picture click casts it to
     * Activity, so for that path it must be one.
     */
    private Context       context;
    private OnApiListener onApiListener;
    /**
     * Sent as the "habitName" extra for every edit from this list, whatever the diary's own habit
     * field holds.
     */
    private String        habitName;

    public DiaryAdapter(Context context, String habitName, OnApiListener onApiListener) {
        this.context = context;
        this.habitName = habitName;
        this.onApiListener = onApiListener;
    }

    /**
     * Replaces the contents: clear then addAll. Null is ignored and the old rows stay; an empty
     * list leaves no rows.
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
     * Null before the first non-null addList, which getItemCount reports as zero rows.
     */
    private ArrayList<SignDiary> list;

    /**
     * Shared by all rows' more buttons; the tapped diary comes from the view tag, not from a
     * captured position.
     */
    private View.OnClickListener diaryClick        = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a bound view has a tag, so an unbound one does nothing.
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
                            // The diary object is handed over through the static field, not the
                            // intent, and each edit choice overwrites it.
                            Application.tempSignDiary = diary;
                            Intent intent = new Intent(context, EditDiaryActivity.class);
                            intent.putExtra("habitName", habitName);
                            context.startActivity(intent);
                            break;
                        case R.id.item_2:
                            TCAgent.onEvent(context, "Diary_日记列表  删除日记");
                            // Deletion happens only after the user confirms; cancelling just logs
                            // an analytics event.
                            new AlertDialog.Builder(context).setIcon(
                                    R.drawable.icon).setTitle(R.string.app_name)
                                    .setMessage("确定要删除该日记？").setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    TCAgent.onEvent(context, "Diary_日记列表  删除日记 - 确定");
                                                    // The result goes to onApiListener; this adapter's
                                                    // list is unchanged until addList runs again.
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
    public DiaryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the per-habit row layout; views are looked up once and cached in the holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_sign_diary, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        holder.clickView = v.findViewById(R.id.diary_click);
        holder.diaryTime = (FontTextView) v.findViewById(R.id.time);
        holder.diaryContent = (FontTextView) v.findViewById(R.id.content);
        holder.diaryDay = (FontTextView) v.findViewById(R.id.today_day);
        holder.diaryMonth = (FontTextView) v.findViewById(R.id.today_month);
        holder.diaryImage = (ImageView) v.findViewById(R.id.diary_image);
        holder.more = (ImageView) v.findViewById(R.id.more);
        // Made once per holder but reads the diary from the tag when clicked, so it follows
        // recycling.
        holder.diaryImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() == null)
                    return;
                TCAgent.onEvent(context, "Diary_日记列表  点击日记图片");
                SignDiary diary = (SignDiary) v.getTag();
                // Needs an Activity context. The thumbnail is the shared element named "vytas",
                // which animates only into a view with that transition name in the started
                // activity.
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
        // Both tags are rewritten on every bind so a reused holder never points at the diary it
        // showed before.
        holder.more.setTag(diary);
        holder.diaryImage.setTag(diary);

        // Epoch milliseconds are formatted as a Number in the default zone, so a local time of
        // 9:05:03 shows as "09:05:03".
        holder.diaryTime.setText(sf2.format(diary.getTime()));

        holder.diaryContent.setText(diary.getDiaryContent());

        // MONTH is zero-based, so index 2 becomes 3 before Util.getEngMon; DAY_OF_MONTH 7 shows as
        // "7".
        Calendar calendarDay = Calendar.getInstance();
        calendarDay.setTime(new Date(diary.getTime()));

        holder.diaryDay.setText("" + calendarDay.get(Calendar.DAY_OF_MONTH));
        holder.diaryMonth.setText(Util.getEngMon(calendarDay.get(Calendar.MONTH) + 1));

        // An empty value or the text "null" hides the picture entirely. Both branches set
        // visibility because a recycled holder keeps the last row's setting.
        if (TextUtils.isEmpty(diary.getDiaryImage()) || diary.getDiaryImage().equals("null")) {
            holder.diaryImage.setVisibility(View.GONE);
        } else {
            holder.diaryImage.setVisibility(View.VISIBLE);
            Picasso.get().load(diary.getDiaryImage()).into(holder.diaryImage);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until the first addList.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View         clickView;
        ImageView    more;
        FontTextView diaryTime;
        FontTextView diaryContent;
        FontTextView diaryDay;
        FontTextView diaryMonth;
        ImageView    diaryImage;

        ViewHolder(View v) {
            super(v);
        }
    }
}
