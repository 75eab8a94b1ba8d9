/*
 * Shows selectable habit icons in a RecyclerView and reports taps to a listener. addList swaps in
 * the icons and refreshes. onBindViewHolder tags each image with its HabitIcon and loads its
 * picture with Picasso. The click handler, attached once per cell in onCreateViewHolder, reads
 * that tag back and passes it to the listener set through setOnHabitIconListener.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 选择习惯图标
 */

public class HabitIconSelectAdapter extends RecyclerView.Adapter<HabitIconSelectAdapter.ViewHolder> {
    private ArrayList<HabitIcon> list;
    private Context context;

    public HabitIconSelectAdapter(Context context) {
        this.context = context;
    }

    //加载列表
    public void addList(ArrayList<HabitIcon> l) {
        // A null argument is ignored; otherwise the content is replaced, not appended to.
        if (l == null) return;
        if (list == null) list = new ArrayList<HabitIcon>();
        list.clear();
        list.addAll(l);
        notifyDataSetChanged();
    }

    @Override
    public HabitIconSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit_icon_select, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // 初始化每个Holder的控件
        viewHolder.habitImage = (ImageView) v.findViewById(R.id.habit_image);
        viewHolder.habitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cells are tagged only in onBindViewHolder, so a tap on a cell that has not been
                // bound is dropped.
                if(v.getTag() == null) return;
                HabitIcon icon = (HabitIcon)v.getTag();
                // The listener is read at click time, so it can be set after the cells exist. With
                // none set, taps do nothing.
                if(onHabitIconListener != null){
                    onHabitIconListener.onClick(icon);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final HabitIconSelectAdapter.ViewHolder holder, final int position) {
        final HabitIcon icon = list.get(position);
        holder.habitImage.setTag(icon);
        // With an empty URL no load is started, and the default icon shows.
        if (!TextUtils.isEmpty(icon.getIconUrl())) {
            // The default icon shows while the picture loads and stays if the load fails.
            Picasso.get()
                    .load(icon.getIconUrl())
                    .placeholder(R.mipmap.icon_add_default)
                    .error(R.mipmap.icon_add_default)
                    .into(holder.habitImage);
        } else {
            // Cancels a load left over from the icon this recycled cell showed before, so that
            // load cannot replace the default icon later.
            Picasso.get().cancelRequest(holder.habitImage);
            holder.habitImage.setImageResource(R.mipmap.icon_add_default);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(HabitIconSelectAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //习惯
        ImageView habitImage;

        ViewHolder(View v) {
            super(v);
        }
    }


    /**
     * Null until set; the click handler checks it on every tap.
     */
    private OnHabitIconListener onHabitIconListener;
    public void setOnHabitIconListener(OnHabitIconListener l){
        onHabitIconListener = l;
    }

    public interface OnHabitIconListener {
        public void onClick(HabitIcon habitIcon);
    }
}
