/*
 * Receives WeChat SDK callbacks. The activity hands its launch intent, and any later intent, to
 * the shared Application.api, which calls back onReq or onResp. A successful response is read as a
 * login authorization result, and its code is stored in the static Application.WechatLoginCode for
 * other code to pick up. Other outcomes are only logged, with a toast when the user cancels. The
 * activity closes itself after every response.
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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        try {
            // Exceptions from handling the launch intent are printed and swallowed, which leaves
            // the activity open with its layout.
            Application.api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        Application.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests only produce toasts. The first shows the raw type, a second names the two known
        // message commands, and any other type adds nothing more.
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

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only the success branch casts to SendAuth.Resp, to read the authorization code.
                SendAuth.Resp newResp = (SendAuth.Resp) resp;
                Application.WechatLoginCode = newResp.code;
                LogHelper.i(getClass(), "wechat newResp.code received");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode.ERR_AUTH_DENIED");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode.ERR_USER_CANCEL");
                ToastHelper.show(this, "已取消");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode.ERR_UNSUPPORT");
                break;
            default:
                LogHelper.i(getClass(), "wechat BaseResp.ErrCode = " + resp.errCode);
                break;
        }
        // Runs for every error code, so the activity never stays open after a response.
        finish();
    }
}
