/*
 * Drives the shop screen's RecyclerView: row 0 shows the user's tomato totals, row 1 holds a
 * LotteryView, and every later row shows one goods item. getItemViewType picks the row kind by
 * position, and getItemCount adds the two fixed rows to the goods count. onBindViewHolder shifts
 * the position by two to index the goods list. setUsedExp and addList update state and refresh all
 * rows, while startLottery reaches the lottery widget through the reference kept when its row was
 * created. Tapping a goods cell puts the bound item in Application.tempGoods and opens
 * GoodsDetailActivity.
 */
package com.dk.qiao1.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.acty.GoodsDetailActivity;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Goods;
import com.dk.qiao1.model.UsedExp;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.LotteryView;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * 商品列表适配器
 */
public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ITEM_TYPE_INFO = 0;
    private static final int ITEM_TYPE_LOTTERY = 1;
    private static final int ITEM_TYPE_GOODS = 2;
    private Context context;
    private ArrayList<Goods> list;
    private OnApiListener onApiListener;
    /**
     * Handed to the LotteryView when its row is created.
     */
    private LotteryView.OnLotteryListener lotteryListener;

    public GoodsListAdapter(Context context, OnApiListener onApiListener, LotteryView.OnLotteryListener lotteryListener) {
        this.context = context;
        this.onApiListener = onApiListener;
        this.lotteryListener = lotteryListener;
    }

    //加载列表
    public void addList(ArrayList<Goods> l) {
        if (l == null) return;
        if (list == null) list = new ArrayList<Goods>();
        list.clear();
        list.addAll(l);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "addGoodsList size = " + list.size());
    }

    /**
     * Set in onCreateViewHolder when a lottery row is created. It stays null until then, and
     * afterwards refers to the most recently created lottery view.
     */
    private LotteryView lotteryView;

    /**
     * Forwards to the lottery widget only once its row exists; calls made before that do nothing.
     */
    public void startLottery(int num) {
        if (lotteryView != null)
            lotteryView.startLottery(num);
    }

    private UsedExp usedExp;//番茄信息

    /**
     * Null is accepted here, and the info row then shows empty text.
     */
    public void setUsedExp(UsedExp exp) {
        usedExp = exp;
        notifyDataSetChanged();
    }

    @Override
    public GoodsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside the three constants, which getItemViewType never
        // returns.
        GoodsListAdapter.ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE_INFO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_info, parent, false);
            viewHolder = new ViewHolder(v);
            // 初始化每个Holder的控件
            viewHolder.infoText = (FontTextView) v.findViewById(R.id.info_text);
        } else if (viewType == ITEM_TYPE_LOTTERY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_lottery, parent, false);
            viewHolder = new ViewHolder(v);
            // 初始化每个Holder的控件
            viewHolder.lotteryView = (LotteryView) v.findViewById(R.id.lotteryView);
            lotteryView = viewHolder.lotteryView;
            viewHolder.lotteryView.setOnLotteryListener(lotteryListener);
        } else if (viewType == ITEM_TYPE_GOODS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_goods, parent, false);
            viewHolder = new ViewHolder(v);
            // 初始化每个Holder的控件
            viewHolder.cellView = v.findViewById(R.id.cell_layout);
            viewHolder.goodsImage = (ImageView) v.findViewById(R.id.goods_image);
            viewHolder.line1Text = (FontTextView) v.findViewById(R.id.line_1);
            viewHolder.line2Text = (FontTextView) v.findViewById(R.id.line_2);
            viewHolder.line3Text = (FontTextView) v.findViewById(R.id.line_3);

            viewHolder.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the Goods set in onBindViewHolder, so a cell tapped before its
                    // first bind has no tag and is ignored.
                    if (v.getTag() == null) return;
                    // The chosen item is handed over through this static field before the detail
                    // activity is started. The next line logs an analytics event carrying the
                    // goods name.
                    Goods g = Application.tempGoods = (Goods) v.getTag();
                    TCAgent.onEvent(context, "Shop_番茄小店  商品详情 " + g.getGoodsName());
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GoodsListAdapter.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == ITEM_TYPE_INFO) {
            if (usedExp != null) {
                // Remaining tomatoes are the total minus the used amount, so exp 100 and usedExp
                // 30 show 100 and 70.
                holder.infoText.setText("总番茄：" + usedExp.getExp() + "       剩余可用番茄：" + (usedExp.getExp() - usedExp.getUsedExp()) + "\n每次抽奖消耗15番茄");
            } else {
                holder.infoText.setText("");
            }
        } else if (type == ITEM_TYPE_LOTTERY) {

        } else if (type == ITEM_TYPE_GOODS) {
            // Positions 0 and 1 are the fixed rows, so position 2 maps to the first goods item.
            final Goods g = list.get(position - 2);
            holder.cellView.setTag(g);
            // With no picture URL nothing is loaded, and the cell shows no picture.
            if (!TextUtils.isEmpty(g.getSmallPic())) {
                Picasso.get().load(g.getSmallPic()).into(holder.goodsImage);
            } else {
                // Cancels any load still pending from the item this recycled cell showed before.
                // Without this, that picture could land after the image is cleared.
                Picasso.get().cancelRequest(holder.goodsImage);
                holder.goodsImage.setImageDrawable(null);
            }
            holder.line1Text.setText(g.getGoodsName() + "");
            // The price is shown with a fixed ".00" suffix, so a price of 25 shows "¥25.00".
            holder.line2Text.setText("¥" + g.getRmbPrice() + ".00");
            holder.line3Text.setText("番茄免费兑换：" + g.getExpPrice());
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The info and lottery rows are always present, so an empty or missing goods list still
        // gives 2 rows.
        return list != null ? 2 + list.size() : 2;
    }

    @Override
    public void onViewRecycled(GoodsListAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return ITEM_TYPE_INFO;
        if (position == 1) return ITEM_TYPE_LOTTERY;
        return ITEM_TYPE_GOODS;
    }

    /**
     * One holder class serves all three row kinds; only the fields for its own kind are set in
     * onCreateViewHolder, and the rest stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LotteryView lotteryView;

        //信息
        FontTextView infoText;

        //商品
        View cellView;
        ImageView goodsImage;
        FontTextView line1Text, line2Text, line3Text;

        ViewHolder(View v) {
            super(v);
        }
    }

}
