/*
 * Feeds a grid of recommended habits: each HabitIcon becomes a cell with its icon loaded by
 * Picasso and its description text. addList swaps in a new set and redraws. A tap passes the
 * cell's HabitIcon to the listener registered with setOnRecommendHabitListener.
 */
package com.dk.qiao1.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.R;
import com.dk.qiao1.model.HabitIcon;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecommendHabitGridAdapter extends RecyclerView.Adapter<RecommendHabitGridAdapter.ViewHolder> {

    private Context context;
    private ArrayList<HabitIcon> list;
    private OnRecommendHabitListener onRecommendHabitListener;

    public RecommendHabitGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnRecommendHabitListener(OnRecommendHabitListener onRecommendHabitListener) {
        this.onRecommendHabitListener = onRecommendHabitListener;
    }

    /**
     * Replaces the current items rather than appending; a null argument is ignored and keeps them.
     * The new size is logged after the refresh.
     */
    public void addList(ArrayList<HabitIcon> list) {
        if (list == null) {
            return;
        }

        if (this.list == null)
            this.list = new ArrayList<>();

        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();

        LogHelper.i(getClass(), "addHabitIconList infoList.size = " + this.list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recommend_habit, parent, false);

        ViewHolder holder = new ViewHolder(view);
        holder.cellView = view.findViewById(R.id.layout);
        holder.habitImage = view.findViewById(R.id.habit_image);
        holder.habitText = (FontTextView) view.findViewById(R.id.habit_text);

        // Attached once per holder; it reads the item from the tag set in onBindViewHolder, so a
        // recycled cell reports the item it now shows. Taps do nothing while no listener is
        // registered.
        holder.cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    return;
                }
                HabitIcon info = (HabitIcon) view.getTag();
                if (onRecommendHabitListener != null) {
                    onRecommendHabitListener.onClick(info);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final HabitIcon info = list.get(position);
        holder.cellView.setTag(info);
        // An item with an empty URL shows the default icon.
        if (!TextUtils.isEmpty(info.getIconUrl()))
            Picasso.get().load(info.getIconUrl()).placeholder(R.mipmap.icon_add_default)
                    .error(R.mipmap.icon_add_default)
                    .into(holder.habitImage);
        else {
            // Cancels any load still pending from an earlier bind of this recycled view, so it
            // cannot later replace the default icon set next.
            Picasso.get().cancelRequest(holder.habitImage);
            holder.habitImage.setImageResource(R.mipmap.icon_add_default);
        }
        holder.habitText.setText(info.getIconDescribe());
    }

    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {

        // Nothing is shown until addList first receives a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {

        super.onViewRecycled(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView habitImage;
        FontTextView habitText;
        View cellView;


        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the HabitIcon of the tapped cell.
     */
    public interface OnRecommendHabitListener {
        void onClick(HabitIcon habitIcon);
    }
}
