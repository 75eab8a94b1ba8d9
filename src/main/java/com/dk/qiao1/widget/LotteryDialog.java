/*
 * Centred dialog that shows the prize name it was built with; its button or a tap outside closes
 * it.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dk.qiao1.R;

/**
 * Shows the prize the lottery wheel stopped on.
 */
public class LotteryDialog extends Dialog {
    private String resultName;

    public LotteryDialog(Context context, String resultName) {
        super(context, R.style.dialog_grey_back);
        // Kept until onCreate writes it into the result text view when the dialog is first shown.
        this.resultName = resultName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lottery);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        ((FontTextView) findViewById(R.id.result_name)).setText(resultName);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
