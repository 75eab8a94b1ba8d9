/*
 * Centered prompt whose go button opens GetVipActivity, passing the caller's source code under
 * "rechargeFrom", and then closes the dialog.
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

public class VipGuideDialog extends Dialog {
    private Context context;
    private int rechargeFrom;

    /**
     * rechargeFrom is fixed at construction and passed through unchanged.
     */
    public VipGuideDialog(Context context,int rechargeFrom) {
        super(context, R.style.dialog_grey_back);
        this.context=context;
        this.rechargeFrom=rechargeFrom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GetVipActivity.class);
                intent.putExtra("rechargeFrom", rechargeFrom);
                context.startActivity(intent);
                dismiss();
            }
        });
    }
}
