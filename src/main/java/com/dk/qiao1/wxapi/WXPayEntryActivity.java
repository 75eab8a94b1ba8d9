/*
 * Handles payment results from the WeChat SDK. Incoming intents go to Application.api, which calls
 * back onReq and onResp. Only responses of the pay command type set the static
 * Application.WechatPayRequest flag: true on ERR_OK and false on any other code, with a toast
 * either way. The activity then finishes.
 */
package com.dk.qiao1.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);

        try {
            // A failure while handling the launch intent is printed and ignored.
            Application.api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the intent being handled.
        setIntent(intent);
        Application.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(this, "baseReq.getType = " + req.getType(), Toast.LENGTH_SHORT).show();
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Toast.makeText(this, "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX", Toast.LENGTH_LONG).show();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Toast.makeText(this, "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        LogHelper.i(getClass(), "wechat errCode = " + resp.errCode);
        LogHelper.i(getClass(), "wechat getType = " + resp.getType());

        // Responses of other types leave WechatPayRequest unchanged but still close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Application.WechatPayRequest = true;
                ToastHelper.show(this, "支付成功");
            } else {
                Application.WechatPayRequest = false;
                ToastHelper.show(this, "支付失败");
            }
        }
        finish();
    }
}
