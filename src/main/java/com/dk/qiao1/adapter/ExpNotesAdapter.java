/*
 * Shows exp-note records in a RecyclerView, one cell per record with its time, signed amount and a
 * type label. addList replaces the backing list and refreshes the view. getItemCount reports zero
 * until the first non-null list arrives, so binding only runs once data exists. onCreateViewHolder
 * looks up the cell's views once, and onBindViewHolder fills them from the record at the given
 * position.
 */
package com.dk.qiao1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.R;
import com.dk.qiao1.model.ExpNotes;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ExpNotesAdapter extends RecyclerView.Adapter<ExpNotesAdapter.ViewHolder> {
    /**
     * Stays null until addList first receives a non-null list; getItemCount treats null as empty.
     */
    private ArrayList<ExpNotes> list;
    private Context context;
    public ExpNotesAdapter(Context context) {
        this.context = context;
    }

    //加载列表
    public void addList(ArrayList<ExpNotes> l) {
        if (l == null) return;
        if (list == null) list = new ArrayList<ExpNotes>();
        list.clear();
        list.addAll(l);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "addExpNotesList size = " + list.size());
    }

    /**
     * One formatter is shared by every bind and prints year-month-day followed by a 24-hour time
     * of day.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public ExpNotesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exp_notes, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // 初始化每个Holder的控件
        viewHolder.time = (FontTextView) v.findViewById(R.id.time);
        viewHolder.type = (FontTextView) v.findViewById(R.id.type);
        viewHolder.content = (FontTextView) v.findViewById(R.id.content);
        viewHolder.leafIcon = (ImageView) v.findViewById(R.id.leaf_icon);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ExpNotesAdapter.ViewHolder holder, final int position) {
        final ExpNotes notes = list.get(position);

        String s = sf.format(notes.getTime());
        //通过文本框将其显示出来
        holder.time.setText(s);

        // Non-negative amounts get an explicit plus sign, so 5 shows "+5" and 0 shows "+0".
        // Negative ones already carry their minus, so -3 shows "-3".
        if (notes.getNotes() >= 0) {
            holder.content.setText("+" + notes.getNotes());
        } else if (notes.getNotes() < 0) {
            holder.content.setText("" + notes.getNotes());
        }


        // Each type code from 0 to 8 maps to a fixed label. Any other code clears the text, so a
        // recycled cell does not keep the previous row's label.
        if (notes.getType() == 0) {
            holder.type.setText("通过打卡获得");
        } else if (notes.getType() == 1) {
            holder.type.setText("当天未打卡，番茄自动损耗");
        } else if (notes.getType() == 2) {
            holder.type.setText("取消打卡");
        } else if (notes.getType() == 3) {
            holder.type.setText("补签");
        } else if (notes.getType() == 4) {
            holder.type.setText("其他途径");
        } else if (notes.getType() == 5) {
            holder.type.setText("放弃目标");
        }else if (notes.getType() == 6) {
            holder.type.setText("偷取番茄");
        }else if (notes.getType() == 7) {
            holder.type.setText("异常偷取番茄恢复");
        }else if (notes.getType() == 8) {
            holder.type.setText("番茄抽奖获取");
        }else{
            holder.type.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ExpNotesAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Holds one cell's views, which onCreateViewHolder fills in right after construction rather
     * than this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FontTextView time, type;
        FontTextView content;
        ImageView leafIcon;

        ViewHolder(View v) {
            super(v);
        }
    }

}
