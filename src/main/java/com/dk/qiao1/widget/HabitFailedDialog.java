package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dk.qiao1.R;

/**
 * Tells the user that the sign plan can no longer be met and the habit has failed.
 */
public class HabitFailedDialog extends Dialog {

    public HabitFailedDialog(Context context) {
        super(context, R.style.dialog_grey_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_habit_failed);
        // Gravity is set after setContentView, once the window exists. Touching outside or tapping
        // ok only dismisses the dialog and passes nothing back.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
