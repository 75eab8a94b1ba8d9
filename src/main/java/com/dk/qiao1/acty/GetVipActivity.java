/*
 * Sells the VIP subscription through two price cards: the left card uses the first entry of the
 * price list and the right card the second. onCreate sends the price request and the sale request,
 * and both replies land in Success. Success stores each reply and calls loadVipView, so the screen
 * ends up drawn the same whichever reply comes first. A sale that is active inside its time window
 * switches both cards to sale prices and starts a once-a-second countdown driven by mHandler.
 * Tapping a card opens one shared PaySelectDialog; payment replies either hand a WeChat request to
 * Application.api or run Alipay on a background thread whose result returns through mHandler.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dk.qiao1.AliPayResult;
import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiGetVipPrice;
import com.dk.qiao1.api.ApiGetVipSale;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.GetPayUrl;
import com.dk.qiao1.model.VipSale;
import com.dk.qiao1.model.VipSet;
import com.dk.qiao1.model.WeChatPrePay;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.PaySelectDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class GetVipActivity extends Activity implements OnApiListener {

    private View leftClick;
    private TextView leftSalePrice;
    private FontTextView leftBefore;
    private FontTextView leftUnit;
    private View rightClick;
    private TextView rightSalePrice;
    private FontTextView rightUnit;
    private FontTextView rightBefore;
    /**
     * Filled from the price reply; index 0 backs the left card and index 1 the right. It stays
     * null until that reply arrives, and both click handlers and loadVipView check for that.
     */
    private ArrayList<VipSet> vipSetList;
    private View countDownBar;
    private FontTextView countDownBarTime;
    private FontTextView countDownBarText;

    private PaySelectDialog paySelectDialog;

    /**
     * Read once from HabitSharedPre in onCreate; a VIP still sees the prices but not the buy
     * prompts or the countdown.
     */
    private boolean isVip;
    private VipSale vipSale;
    /**
     * Set to true only when the sale reply is active and now lies between its start and end times;
     * nothing sets it back to false while the screen is open.
     */
    private boolean isSaleState = false;
    private GetPayUrl payUrl;

    /**
     * Formats with two fixed decimals, e.g. a price of 12.5 shows as 12.50 and 30 as 30.00.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".00");


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_vip);
        Util.setStatusBarColor(this);
        leftClick = findViewById(R.id.left_click);
        leftSalePrice = (TextView) findViewById(R.id.left_sale);
        leftBefore = (FontTextView) findViewById(R.id.left_before);
        leftUnit = (FontTextView) findViewById(R.id.left_unit);
        rightClick = findViewById(R.id.right_click);
        rightSalePrice = (TextView) findViewById(R.id.right_sale);
        rightUnit = (FontTextView) findViewById(R.id.right_unit);
        rightBefore = (FontTextView) findViewById(R.id.right_before);
        countDownBar = findViewById(R.id.count_down_bar);
        countDownBarTime = (FontTextView) findViewById(R.id.cunt_down_time);
        countDownBarText = (FontTextView) findViewById(R.id.sale_text);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the price list holds at least one entry, so the dialog never
                // opens for a card with no price behind it.
                if (vipSetList == null || vipSetList.size() < 1)
                    return;
                TCAgent.onEvent(GetVipActivity.this, "GetVip_高级账户  1个月_" + isSaleState);
                TCAgent.onEvent(GetVipActivity.this, "GetVip_高级账户  1个月_ " + Util.getTDChannel(GetVipActivity.this));
                // The dialog is built once and reused; only its pay type changes between taps,
                // chosen as the sale or regular option for this card from isSaleState.
                if (paySelectDialog == null)
                    paySelectDialog = new PaySelectDialog(GetVipActivity.this, 0, 0, getIntent().getIntExtra("rechargeFrom", 0), GetVipActivity.this);
                if (isSaleState)
                    paySelectDialog.setPayType(4); //1个月特价
                else
                    paySelectDialog.setPayType(2); // 1个月原价
                if (!paySelectDialog.isShowing())
                    paySelectDialog.show();
            }
        });
        rightClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right card needs the second price entry, so at least two entries are
                // required.
                if (vipSetList == null || vipSetList.size() < 2)
                    return;
                TCAgent.onEvent(GetVipActivity.this, "GetVip_高级账户  12个月_" + isSaleState);
                TCAgent.onEvent(GetVipActivity.this, "GetVip_高级账户  12个月 " + Util.getTDChannel(GetVipActivity.this));
                if (paySelectDialog == null)
                    paySelectDialog = new PaySelectDialog(GetVipActivity.this, 0, 0, getIntent().getIntExtra("rechargeFrom", 0), GetVipActivity.this);
                // This is the same reused dialog as the left card; types 5 and 3 are the sale and
                // regular choices for this card.
                if (isSaleState)
                    paySelectDialog.setPayType(5);  //12个月特价
                else
                    paySelectDialog.setPayType(3);  // 12个月原价
                if (!paySelectDialog.isShowing())
                    paySelectDialog.show();

            }
        });
        // isVip must be set before any reply arrives, because loadVipView reads it each time. The
        // two requests then go out together and may answer in either order.
        isVip = HabitSharedPre.instance().getBoolean("isVip");
        HttpRestClient.api(new ApiGetVipPrice(), this);
        HttpRestClient.api(new ApiGetVipSale(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Redraws both cards from vipSetList and the current sale state, and returns at once until the
     * price list has arrived; a sale reply that comes first is therefore applied when the price
     * reply calls this again. During a sale the prices are fixed strings, and the sub-texts and
     * right unit set from the sale reply are left untouched. Otherwise the prices come from each
     * VipSet and the right sub-text shows the saving.
     */
    private void loadVipView() {
        if (vipSetList == null)
            return;
        if (isVip) {
            countDownBar.setVisibility(View.GONE);
            findViewById(R.id.coffee_guide).setVisibility(View.GONE);
            findViewById(R.id.vip_get).setVisibility(View.GONE);
        } else {
            findViewById(R.id.coffee_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.vip_get).setVisibility(View.VISIBLE);
            if (isSaleState)
                countDownBar.setVisibility(View.VISIBLE);
            else
                countDownBar.setVisibility(View.GONE);
        }

        if (vipSetList.size() > 0) {
            VipSet vipSet = vipSetList.get(0);
            leftClick.setTag(vipSet);
            if (isSaleState)
                leftSalePrice.setText("¥ 6.98");
            else
                leftSalePrice.setText("¥ " + decimalFormat.format(vipSet.getPrice()));
            leftUnit.setText(vipSet.getUnit());
        }
        if (vipSetList.size() > 1) {
            VipSet vipSet = vipSetList.get(1);
            rightClick.setTag(vipSet);
            if (isSaleState) {
                rightSalePrice.setText("¥ 48.00");
            } else {
                rightUnit.setText(vipSet.getUnit());
                rightSalePrice.setText("¥ " + decimalFormat.format(vipSet.getPrice()));
                // The saving is cut to a whole number, e.g. 98 before and 68.5 now gives 29.5,
                // shown as 29.
                rightBefore.setText("超值！优惠" + (int) (vipSet.getSaleBeforePrice() - vipSet.getPrice()) + "元");
            }
        }
    }

    @Override
    public void Success(String API, Object response) {
        if (API.equals("habit/getVipPrice")) {
            // The stored list is reused and refilled, so later clicks and redraws read the latest
            // reply.
            ArrayList<VipSet> list = (ArrayList<VipSet>) response;
            if (vipSetList == null) vipSetList = new ArrayList<>();
            vipSetList.clear();
            vipSetList.addAll(list);
            loadVipView();
        } else if (API.equals("habit/getVipSale")) {
            vipSale = (VipSale) response;
            if (vipSale == null)
                return;
            long now = new Date().getTime();
            // A sale counts only while it is flagged active and strictly between its start and end
            // times. Outside that window the reply is still kept in vipSale, but the screen stays
            // at regular prices.
            if (vipSale.isActivate() && now > vipSale.getStartTime() && now < vipSale.getEndTime()) {
                isSaleState = true;
                leftBefore.setText(vipSale.getLeftSubText());
                rightBefore.setText(vipSale.getRightSubText());
                rightUnit.setText(vipSale.getRightUnit());
                countDownBarText.setText(vipSale.getSaleText());
                // Message 0 draws the countdown right away and then reschedules itself every
                // second.
                if (mHandler != null)
                    mHandler.sendEmptyMessage(0);
            }
            loadVipView();
        } else if (API.equals("habit/wxPrePay")) {
            // The refresh flag is raised before the WeChat request is handed over, as it also is
            // after an Alipay success and on the pay URL reply.
            Application.tempNeedRefreshUser = true;
            WeChatPrePay prePay = (WeChatPrePay) response;
            PayReq request = new PayReq();
            request.appId = prePay.getAppId();
            request.partnerId = prePay.getMch_id();
            request.prepayId = prePay.getPrepayid();
            request.packageValue = prePay.getPackageValue();
            request.nonceStr = prePay.getNonce_str();
            request.timeStamp = prePay.getNonce_str();
            request.sign = prePay.getSign();
            Application.api.sendReq(request);
        } else if (API.equals("habit/alipay")) {
            // orderInfo is stored before the thread starts, so payRunnable reads this order;
            // Alipay runs off the main thread and reports back through mHandler.
            orderInfo = (String) response;
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (API.equals("habit/getPaysapiUrl")){
            payUrl = (GetPayUrl) response;
            Application.tempNeedRefreshUser = true;
        }
    }

    @Override
    public void Failed(String API, String msg) {
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Application.tempUser = null;
        // Removing every pending message stops the countdown; the null then keeps the sale reply
        // and payRunnable from posting to it later.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // The dialog is dismissed here so it does not outlive this activity's window.
        if (paySelectDialog != null) {
            paySelectDialog.dismiss();
            paySelectDialog = null;
        }
        super.onDestroy();
    }

    String orderInfo = "";
    /**
     * Runs on the thread started by the alipay reply and reads the orderInfo set just before.
     * payV2's result map is sent as message 30, so the toast is shown on the thread that owns
     * mHandler.
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(GetVipActivity.this);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            LogHelper.i(getClass(), "payRunnable result = " + result.toString());
            Message msg = new Message();
            msg.what = 30;
            msg.obj = result;
            // mHandler is null once the screen is destroyed, and the result is then dropped.
            if (mHandler != null)
                mHandler.sendMessage(msg);
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to that thread's looper; it handles the countdown tick (0) and the Alipay result (30).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 特价倒计时，每秒刷新一次
                    long now = new Date().getTime();
                    // Splits the remaining time into parts, e.g. 3,725,000 ms left gives 3725 s,
                    // 62 min and 1 h, shown as 01:02:05; hour keeps only the remainder within a
                    // day.
                    long totalSeconds = (vipSale.getEndTime() - now) / 1000;
                    long totalMinutes = totalSeconds / 60;
                    long totalHours = totalMinutes / 60;
                    long second = totalSeconds % 60;
                    long minute = totalMinutes % 60;
                    long hour = totalHours % 24;
                    String cuntdown_h = hour + "";
                    String cuntdown_m = minute + "";
                    String cuntdown_s = second + "";
                    // Values below ten get a leading zero so that each part shows two digits.
                    if (hour < 10) {
                        cuntdown_h = "0" + hour;
                    } else if (hour == 0)
                        cuntdown_h = "00";
                    if (minute < 10) {
                        cuntdown_m = "0" + minute;
                    } else if (minute == 0)
                        cuntdown_m = "00";
                    if (second < 10) {
                        cuntdown_s = "0" + second;
                    } else if (second == 0)
                        cuntdown_s = "00";
                    countDownBarTime.setText(cuntdown_h + ":" + cuntdown_m + ":" + cuntdown_s);
                    // The bar is hidden only when the whole remaining time reaches 00:00:00, days
                    // included; until then the tick keeps rescheduling itself.
                    if (totalHours == 0 && minute == 0 && second == 0) {
                        countDownBar.setVisibility(View.GONE);
                    } else {
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
                case 30:
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastHelper.show(GetVipActivity.this, "支付成功");
                        Application.tempNeedRefreshUser = true;
                    } else if (!TextUtils.equals(resultStatus, "6001")) {
                        // 6001 为用户取消支付，不提示；其他值判断为支付失败
                        ToastHelper.show(GetVipActivity.this, "支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
