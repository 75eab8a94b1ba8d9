/*
 * Lists goods-exchange records in a RecyclerView, one cell per exchange. Each cell shows the ids,
 * the goods name, the tomatoes spent, the exchange time and the recipient's contact details.
 * addList swaps in a new list and triggers a full refresh. onBindViewHolder then reads the record
 * at each position and writes prefixed label text into the views that onCreateViewHolder looked up
 * once per cell.
 */
package com.dk.qiao1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.R;
import com.dk.qiao1.model.GoodsExchange;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GoodsExchangeAdapter extends RecyclerView.Adapter<GoodsExchangeAdapter.ViewHolder> {
    /**
     * Null until the first non-null addList call; getItemCount returns 0 while it is null.
     */
    private ArrayList<GoodsExchange> list;
    private Context context;
    public GoodsExchangeAdapter(Context context) {
        this.context = context;
    }

    //加载列表
    public void addList(ArrayList<GoodsExchange> l) {
        if (l == null) return;
        if (list == null) list = new ArrayList<GoodsExchange>();
        list.clear();
        list.addAll(l);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "GoodsExchangeList size = " + list.size());
    }

    /**
     * Shared formatter for exchange times; this pattern puts two spaces between the date and the
     * time.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    @Override
    public GoodsExchangeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_goods_exchange, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // 初始化每个Holder的控件
        viewHolder.clickView = v.findViewById(R.id.cell_layout);
        viewHolder.goodsId = v.findViewById(R.id.goods_id);
        viewHolder.goodsName = v.findViewById(R.id.goods_name);
        viewHolder.goodsExp = v.findViewById(R.id.goods_exp);
        viewHolder.goodsExTime = v.findViewById(R.id.goods_ex_time);
        viewHolder.goodsPersonName = v.findViewById(R.id.goods_person_name);
        viewHolder.goodsPersonPhone = v.findViewById(R.id.goods_person_phone);
        viewHolder.goodsPersonMail = v.findViewById(R.id.goods_person_mail);
        viewHolder.goodsPersonAddress = v.findViewById(R.id.goods_person_address);
        viewHolder.exchangeDescription = v.findViewById(R.id.exchange_description);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GoodsExchangeAdapter.ViewHolder holder, final int position) {
        GoodsExchange goodsExchange = list.get(position);

        // Puts both ids on one line, so user 12 and goods 7 give "ID12/GOODS7".
        holder.goodsId.setText("ID"+goodsExchange.getUserId()+"/GOODS"+goodsExchange.getGoodsId());
        holder.goodsName.setText("兑换奖品："+goodsExchange.getGoodsName());
        holder.goodsExp.setText("消耗番茄："+goodsExchange.getExchangePrice());
        holder.goodsExTime.setText("兑换时间："+simpleDateFormat.format(goodsExchange.getExchangeTime()));
        holder.goodsPersonName.setText("收货人："+goodsExchange.getPersonName());
        holder.goodsPersonPhone.setText("手机号："+goodsExchange.getPersonPhone());
        holder.goodsPersonMail.setText("邮箱："+goodsExchange.getPersonMail());
        holder.goodsPersonAddress.setText("收货地址："+goodsExchange.getPersonAddress());
        // Concatenating with an empty string turns any value into text, so a null description
        // appears as the word null.
        holder.exchangeDescription.setText(""+goodsExchange.getExchangeDescription());

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(GoodsExchangeAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Holds one cell's views, which onCreateViewHolder fills in right after construction rather
     * than this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View clickView;
        FontTextView goodsId;
        FontTextView goodsName;
        FontTextView goodsExp;
        FontTextView goodsExTime;
        FontTextView goodsPersonName;
        FontTextView goodsPersonPhone;
        FontTextView goodsPersonMail;
        FontTextView goodsPersonAddress;
        FontTextView exchangeDescription;


        ViewHolder(View v) {
            super(v);
        }
    }

}
