/*
 * Shows one prize taken from Application.tempGoods and lets the user exchange it for its exp
 * price. The page finishes at once when no goods were handed over; otherwise every field is filled
 * once in onCreate. The exchange button checks stock and opens a GoodsExchangeDialog. When the
 * dialog reports contact details, the button spins while ApiExchangeGoods is sent. Success then
 * opens the exchange list and closes this page, while Failed only stops the spinner.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiExchangeGoods;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Goods;
import com.dk.qiao1.model.GoodsExchange;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.GoodsExchangeDialog;
import com.dk.qiao1.widget.loadingButton.CircularProgressButton;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

public class GoodsDetailActivity extends Activity implements OnApiListener {

    private Goods goods;
    private FontTextView title;
    private ImageView goodsImage;
    private FontTextView goodsName;
    private FontTextView goodsRmb;
    private FontTextView goodsExp;
    private FontTextView beenSale;
    private FontTextView inventory;
    private FontTextView goodsDescription;
    private FontTextView exchangeDescription;
    private CircularProgressButton exchangeBtn;

    private GoodsExchangeDialog goodsExchangeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_goods_detail);
        Util.setStatusBarColor(this);
        // The goods arrive through a static field, not the intent. Without them there is nothing
        // to show, so the page closes and returns before touching any view.
        goods = Application.tempGoods;
        if (goods == null) {
            finish();
            return;
        }
        title = (FontTextView) findViewById(R.id.title);
        goodsImage = (ImageView) findViewById(R.id.goods_image);
        goodsName = (FontTextView) findViewById(R.id.goods_name);
        goodsRmb = (FontTextView) findViewById(R.id.goods_rmb);
        goodsExp = (FontTextView) findViewById(R.id.goods_exp);
        beenSale = (FontTextView) findViewById(R.id.been_sale);
        inventory = (FontTextView) findViewById(R.id.inventory);
        goodsDescription = (FontTextView) findViewById(R.id.goods_description);
        exchangeDescription = (FontTextView) findViewById(R.id.exchange_description);
        exchangeBtn = (CircularProgressButton) findViewById(R.id.exchange);

        // Picasso is asked for the image only when a detail picture URL is present.
        if (!TextUtils.isEmpty(goods.getDetailPic()))
            Picasso.get().load(goods.getDetailPic()).into(goodsImage);
        title.setText(goods.getGoodsName());
        goodsName.setText(goods.getGoodsName());
        goodsRmb.setText("¥" + goods.getRmbPrice());
        // The RMB price is drawn struck through, next to the free exp price.
        goodsRmb.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        goodsExp.setText("番茄免费兑换：" + goods.getExpPrice());
        beenSale.setText("已兑换数量：" + goods.getBeenSale());
        inventory.setText("剩余数量：" + goods.getInventory());

        goodsDescription.setText("奖品介绍：" + goods.getGoodsDescription());
        exchangeDescription.setText("兑换说明：" + goods.getExchangeDescription());
        exchangeBtn.setText(goods.getExpPrice() + "番茄免费兑换");

        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock is checked on the goods held locally, so the count from when the page
                // opened decides; zero or less stops the tap with a toast.
                if (goods.getInventory() <= 0) {
                    ToastHelper.show(GoodsDetailActivity.this, "库存暂时不足");
                    return;
                }
                // A new dialog is built on each tap unless one is already showing, which keeps a
                // second tap from opening a duplicate.
                if (goodsExchangeDialog == null || !goodsExchangeDialog.isShowing()) {
                    goodsExchangeDialog = new GoodsExchangeDialog(GoodsDetailActivity.this, goods, new GoodsExchangeDialog.OnExchangeListener() {
                        @Override
                        public void onExchange(int type, String name, String phone, String address, String message) {
                            // Indeterminate mode with a progress of 1 shows the spinner; Success
                            // and Failed set progress back to 0 to end it.
                            exchangeBtn.setIndeterminateProgressMode(true);
                            exchangeBtn.setProgress(1);
                            HttpRestClient.api(new ApiExchangeGoods(goods.getGoodsId(), name, phone, address, message), GoodsDetailActivity.this);

                        }
                    });
                    goodsExchangeDialog.show();
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }


    @Override
    public void Success(String API, Object response) {
        if (API.equals("habit/exchangeGoods")) {
            GoodsExchange goodsExchange = (GoodsExchange) response;
            ToastHelper.show(this, "兑换成功");
            exchangeBtn.setIndeterminateProgressMode(false);
            exchangeBtn.setProgress(0);
            // After a successful exchange the user lands on the exchange list, and this page is
            // finished so that back does not return to it.
            startActivity(new Intent(this, GoodsExListActivity.class));
            finish();
        }
    }

    @Override
    public void Failed(String API, String msg) {
        ToastHelper.show(this, msg);
        // The toast shows for any failed API, but only the exchange request resets the button it
        // put into progress.
        if (API.equals("habit/exchangeGoods")) {
            exchangeBtn.setIndeterminateProgressMode(false);
            exchangeBtn.setProgress(0);
        }
    }
}
