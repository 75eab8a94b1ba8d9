/*
 * Shows the contract-deposit page for the habit stored in Application.tempDepositHabit, choosing
 * among an unpaid, a paid and a refund layout from whether the deposit was paid and the habit's
 * state. Picking an amount in a list dialog sets both the shown amount and a matching type code.
 * The pay button passes that type and the habit id to a PaySelectDialog, which is given this
 * activity as its listener. Success then dispatches on the API name: a pay URL is posted from a
 * worker thread, a WeChat prepay result becomes a PayReq sent through Application.api, and an
 * Alipay order string is paid on a worker thread whose result returns to the main thread through
 * payHandler. Static flags on Application carry refresh requests and the WeChat return.
 */
package com.dk.qiao1.acty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dk.qiao1.AliPayResult;
import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.api.PayRequest;
import com.dk.qiao1.model.GetPayUrl;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.model.WeChatPrePay;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.PaySelectDialog;
import com.necer.ndialog.NDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/**
 * 目标契约金页面
 */
public class DepositActivity extends Activity implements OnApiListener {

    private FontTextView habitTitle;//习惯标题
    private FontTextView sendVipTitle;//赠送VIP标题
    private TextView sendVipIcon;
    private TextView depositNum;//当前契约金
    // 布局
    private View depositNumSelectLayout;
    /**
     * Each branch that sets these three layouts shows one of them and hides the other two.
     */
    private View unPayLayout;
    private View payedLayout;
    private View refundLayout;
    private FontTextView refundTitle;
    private FontTextView refundText;

    /**
     * Taken from Application.tempDepositHabit in onCreate rather than from the intent; the
     * activity finishes if it is null.
     */
    private Habit habit;//当前目标
    /**
     * The defaults 5 and type 1 match the first list entry, so paying without opening the amount
     * dialog uses that pair.
     */
    private int currentDepositNum = 5;//当前契约金数
    private GetPayUrl payUrl;
    /**
     * Type code kept in step with currentDepositNum (5→1, 20→11, 50→12, 100→13); it is the type,
     * not the amount, that goes to PaySelectDialog.
     */
    private int currentDepositType = 1;//当前契约金的类型
    /**
     * Created on the first pay click and reused after that; onDestroy dismisses it and clears the
     * field.
     */
    private PaySelectDialog paySelectDialog;//支付方式选择窗口


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout is inflated with it.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_deposit);
        Util.setStatusBarColor(this);

        habitTitle = findViewById(R.id.title);
        sendVipTitle = findViewById(R.id.send_vip_title);
        sendVipIcon = (TextView)findViewById(R.id.send_vip_icon);
        depositNumSelectLayout = findViewById(R.id.deposit_num_select);
        depositNum = (TextView)findViewById(R.id.deposit_num);
        // 三个布局
        unPayLayout = findViewById(R.id.unpay_layout);
        payedLayout = findViewById(R.id.payed_layout);
        refundLayout = findViewById(R.id.refund_layout);
        refundTitle = findViewById(R.id.refund_title);
        refundText = findViewById(R.id.refund_text);

        // finish() does not stop this method, so the return is what keeps the code below from
        // dereferencing a null habit.
        habit = Application.tempDepositHabit;
        if (habit == null){
            finish();
            ToastHelper.show(this,"发生异常，无法获取到目标数据");
            return;
        }

        // 设置标题
        habitTitle.setText(habit.getName()+" | 目标激励计划");
        sendVipTitle.setText("再赠送"+"7天VIP");

        // 返回按钮
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 支付按钮
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payDepositClick();
            }
        });
        // 查看VIP按钮
        findViewById(R.id.vip_shower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  查看VIP");
                Intent intent = new Intent(DepositActivity.this, GetVipActivity.class);
                startActivity(intent);
            }
        });
        // 选择金额的布局
        depositNumSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  金额选择");
                // Item order matters, because the chosen position indexes the if chain in the
                // listener below.
                final String[] data = {"5元","20元  相信自己","50元  必须达成","100元  对自己狠一点！"};
                new NDialog(DepositActivity.this)
                        .setItems(data)     //要显示的数据
                        .setItemGravity(Gravity.CENTER)
                        .setItemColor(Color.parseColor("#0d6557"))
                        .setItemHeigh(50)
                        .setItemSize(14)
                        .setDividerHeigh(1)
                        .setAdapter(null)
                        .setDividerColor(Color.parseColor("#c1c1c1"))
                        .setHasDivider(true)
                        .setOnChoiceListener(new NDialog.OnChoiceListener() { //item的点击事件
                            @Override
                            public void onClick(String retStr, int position) {
                                // For example, picking "50元  必须达成" gives position 2, which sets
                                // amount 50 and type 12; any other position leaves both values
                                // unchanged.
                                if (position == 0){
                                    currentDepositNum = 5;
                                    currentDepositType = 1;
                                }else if (position == 1){
                                    currentDepositNum = 20;
                                    currentDepositType = 11;
                                }else if (position == 2){
                                    currentDepositNum = 50;
                                    currentDepositType = 12;
                                }else if (position == 3){
                                    currentDepositNum = 100;
                                    currentDepositType = 13;
                                }
                                // Concatenating with "" turns the int into text;
                                // TextView.setText(int) would treat the number as a resource id.
                                depositNum.setText(""+currentDepositNum);
                                TCAgent.onEvent(DepositActivity.this, "Deposit_契约金  金额选择确定");
                            }
                        })
                        .create(300)  //创建并展示
                        .show();
            }
        });



        // Paid and in progress shows the paid layout; paid and done shows the refund layout, with
        // text depending on isRefund; unpaid and in progress shows the unpaid layout; the other
        // state combinations change no visibility, so the layout's own defaults stay.
        if (habit.isRechargeSucceed()){    // 付款成功
            if (habit.getState() == Habit.HABIT_STATE_ING){    // 进行中
                payedLayout.setVisibility(View.VISIBLE);
                unPayLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.GONE);
            }else if (habit.getState() == Habit.HABIT_STATE_DONE){    // 成功完成
                payedLayout.setVisibility(View.GONE);
                unPayLayout.setVisibility(View.GONE);
                refundLayout.setVisibility(View.VISIBLE);
                if (habit.isRefund()){    // 已退回契约金
                    refundTitle.setText("契约金已原路退回");
                    String text = "恭喜您完成了该目标。\n您缴纳的契约金，已原路退款到您的";
                    // When no refund channel is recorded, the text names both channels instead.
                    if (!TextUtils.isEmpty(habit.getRefundChannel())){
                        text = text+habit.getRefundChannel();
                    }else {
                        text = text+"微信或支付宝账户";
                    }
                    // The refund time is added only when it is positive, so a value of 0 adds no
                    // time line.
                    if (habit.getRefundTime() > 0){
                        text = text+"\n退款时间："+ Util.getDateStryyyyMMddHHmmss(habit.getRefundTime());
                    }
                    text = text + "\n\n如果出现小概率退款未到账情况，请您放心。" +
                            "您可以将ID号，通过邮件形式发送到support@mail.example。" +
                            "我们会在1-3个工作日内核实处理。";
                    refundText.setText(text);
                }else {    // 未退款
                    refundTitle.setText("契约金退款中...");
                    refundText.setText("恭喜您完成了该目标。\n" +
                            "您缴纳的契约金，正在处理退款中。\n" +
                            "遇到任何问题，请通过设置中的意见反馈联系我们，并留下联系方式。");
                }
            }else if (habit.getState() == Habit.HABIT_STATE_FAIL){    // 目标失败

            }else if (habit.getState() == Habit.HABIT_STATE_ABANDON){    // 放弃目标

            }
        }else {    // 未付款
            if (habit.getState() == Habit.HABIT_STATE_ING){    // 进行中
                payedLayout.setVisibility(View.GONE);
                unPayLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.GONE);
                HabitSharedPre.instance().getString("alipayId");
            }else if (habit.getState() == Habit.HABIT_STATE_DONE){    // 成功完成

            }else if (habit.getState() == Habit.HABIT_STATE_FAIL){    // 目标失败

            }else if (habit.getState() == Habit.HABIT_STATE_ABANDON){    // 放弃目标

            }
        }

    }

    /**
     * 契约金支付按钮点击
     */
    private void payDepositClick() {
        // 提交选择支付方式
        if (paySelectDialog == null){
            // The dialog is built with the type in force at the first click; setPayType below
            // updates it on later clicks after the amount has changed.
            paySelectDialog = new PaySelectDialog(this,currentDepositType,habit.getHabitId(),this);
        }
        paySelectDialog.setPayType(currentDepositType);
        // The isShowing check keeps a second tap from reopening the dialog, and it logs the event
        // once per opening.
        if (!paySelectDialog.isShowing()) {
            paySelectDialog.show();
            TCAgent.onEvent(this, "Deposit_契约金  支付方式选择");
        }
    }






    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // The static flag is read and cleared here, so the paid layout is shown once on the first
        // resume after it was raised.
        if (Application.WechatPayRequest){    // 微信请求返回
            Application.WechatPayRequest = false;
            // 打开支付结果布局
            payedLayout.setVisibility(View.VISIBLE);
            unPayLayout.setVisibility(View.GONE);
            refundLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void Success(String apiName, Object object) {
        // API names are matched as exact strings, and each branch casts the object to the type
        // that this API returns.
        if (apiName.equals("habit/getPaysapiDepositUrl")){//契约金下单接口
            payUrl = (GetPayUrl) object;
            // The refresh flag is raised before the post starts.
            Application.tempNeedRefreshUser = true;// 如果成功，返回之后开启刷新
            // The post runs off the main thread; sendPostTask reads payUrl, so it must be assigned
            // before the thread starts.
            new Thread(sendPostTask).start();
        }else if (apiName.equals("habit/wxPrePay")){// 微信支付
            WeChatPrePay value = (WeChatPrePay)object;
            // Copies the prepay fields into the WeChat SDK request and sends it through the shared
            // Application.api instance.
            PayReq request = new PayReq();
            request.appId = value.getAppId();
            request.partnerId = value.getMch_id();
            request.prepayId= value.getPrepayid();
            request.packageValue = value.getPackageValue();
            request.nonceStr= value.getNonce_str();
            request.timeStamp= value.getNonce_str();
            request.sign = value.getSign();
            Application.api.sendReq(request);
            Application.tempNeedRefreshDetail = true;// 如果成功，返回之后开启刷新
        }else if (apiName.equals("habit/alipay")){// 支付宝支付
            // orderInfo is assigned before the thread starts because payRunnable reads it.
            orderInfo = (String)object;
            new Thread(payRunnable).start();
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        ToastHelper.show(this, msg);
    }

    /**
     * Written by Success on the main thread and read by payRunnable on its worker thread.
     */
    String orderInfo = "";
    // 支付宝支付在子线程中执行，防止阻塞
    Runnable payRunnable = new Runnable() {
        @Override
        public void run() {
            // payV2 blocks until the payment flow returns, so it runs on a worker thread and hands
            // its result map back through payHandler.
            PayTask alipay = new PayTask(DepositActivity.this);
            Map<String,String> result = alipay.payV2(orderInfo,true);
            LogHelper.i(this.getClass(),"payRunnable result = "+result.toString());
            Message msg = new Message();
            // 0x1e is the tag that handleMessage checks to recognise an Alipay result.
            msg.what = 0x1e;
            msg.obj = result;
            payHandler.sendMessage(msg);
        }
    };

    Runnable sendPostTask = new Runnable() {
        @Override
        public void run() {
            // sendPost runs synchronously on this worker thread; the reply is put in the message
            // Bundle under the key "value".
            String result = PayRequest.sendPost(payUrl.getUrl(),payUrl.getParam());
            LogHelper.i(this.getClass(),"sendPostTask result = "+result);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", result);
            msg.setData(data);
            payHandler.sendMessage(msg);
        }
    };

    // 付款回调处理
    @SuppressLint("HandlerLeak")
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result map is cast back from msg.obj; TextUtils.equals also handles a null
            // status.
            if (msg.what == 0x1e) {// 支付宝支付结果
                @SuppressWarnings("unchecked")
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastHelper.show(DepositActivity.this,"支付成功");
                    // 打开支付结果布局
                    payedLayout.setVisibility(View.VISIBLE);
                    unPayLayout.setVisibility(View.GONE);
                    refundLayout.setVisibility(View.GONE);
                    Application.tempNeedRefreshDetail = true;
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // 6001 不提示
                }else{
                    ToastHelper.show(DepositActivity.this,"支付失败");
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog and drops the reference so it is not kept past this activity.
        if (paySelectDialog != null){
            paySelectDialog.dismiss();
            paySelectDialog = null;
        }
    }



}
