/*
 * Shows the user and privacy agreements in a dialog that cannot be cancelled by the back key or an
 * outside tap. The only way out is the go button, which stores show_agreement as true and
 * dismisses. The two links pass the page to WebActivity through static fields of Application
 * rather than intent extras, and each page is a local asset file.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.qiao1.Application;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.acty.WebActivity;

public class AgreementDialog extends Dialog {
    Button goBtn;
    Context context;

    public AgreementDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        goBtn = (Button) findViewById(R.id.go);
        findViewById(R.id.show_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static fields must be set before startActivity, because the intent itself
                // carries nothing.
                Application.tempSoupUrl = "file:///android_asset/user_agreement.html";
                Application.tempSoupTitle = "用户协议";
                Intent intent = new Intent(context, WebActivity.class);
                context.startActivity(intent);
            }
        });
        findViewById(R.id.show_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.tempSoupUrl = "file:///android_asset/privacy_agreement.html";
                Application.tempSoupTitle = "隐私协议";
                Intent intent = new Intent(context, WebActivity.class);
                context.startActivity(intent);
            }
        });

        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before dismissing, so the acceptance is kept even if the
                // activity is left right after.
                HabitSharedPre.instance().setBoolean("show_agreement", true);
                dismiss();
            }
        });

    }


}
