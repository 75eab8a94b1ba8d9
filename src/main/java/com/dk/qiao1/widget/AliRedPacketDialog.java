/*
 * Shows a centered dialog that offers to open an Alipay red-packet page. The go button runs
 * onAlipayClicked and then dismisses, and cancel only dismisses. Outside taps do not close it, but
 * the back key still can.
 */
package com.dk.qiao1.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.qiao1.R;
import com.dk.qiao1.util.AlipayZeroSdk;

public class AliRedPacketDialog extends Dialog {

    FontTextView habitName,cancel;
    Button goBtn;
    Context context;


    public AliRedPacketDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ali_red_packet);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);

        habitName = (FontTextView) findViewById(R.id.title_text);
        goBtn = (Button) findViewById(R.id.go);
        cancel = (FontTextView) findViewById(R.id.cancel);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlipayClicked();
                AliRedPacketDialog.this.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AliRedPacketDialog.this.dismiss();
            }
        });

    }


    /**
     * 支付宝红包点击事件
     */
    public void onAlipayClicked() {
        // With the Alipay app installed, the code string goes to AlipayZeroSdk, and context must
        // then be an Activity because it is cast. Otherwise the same code is opened as an https
        // link by whatever handles ACTION_VIEW.
        if (AlipayZeroSdk.hasInstalledAlipayClient(context)) {
            AlipayZeroSdk.startAlipayClient((Activity) context, "YOUR_ALIPAY_QR_CODE");
        } else {
            Uri uri = Uri.parse("https://qr.alipay.com/YOUR_ALIPAY_QR_CODE");
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

}
