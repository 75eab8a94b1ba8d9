/*
 * Centered prompt that sends the user to GetVipActivity. Its go button records a TCAgent event,
 * starts the activity and closes the dialog.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dk.qiao1.R;
import com.dk.qiao1.acty.GetVipActivity;
import com.tendcloud.tenddata.TCAgent;

public class StealVipGuideDialog extends Dialog {
    private Context context;

    public StealVipGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_steal_vip_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(context,"Circle_发现  偷番茄 - VIP引导");
                Intent intent = new Intent(context, GetVipActivity.class);
                // This dialog always passes the fixed source code 16 under "rechargeFrom", while
                // VipGuideDialog lets the caller choose the value.
                intent.putExtra("rechargeFrom", 16);
                context.startActivity(intent);
                dismiss();
            }
        });
    }
}
