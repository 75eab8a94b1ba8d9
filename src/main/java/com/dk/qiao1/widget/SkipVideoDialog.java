/*
 * Top-aligned warning shown when the user tries to skip a video: one button keeps watching and the
 * other confirms the skip. Both buttons record a TCAgent event first. Only the skip path calls
 * OnSkipListener, and both paths then dismiss the dialog.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.qiao1.R;
import com.tendcloud.tenddata.TCAgent;

public class SkipVideoDialog extends Dialog {

    FontTextView habitName;
    Button goBtn;
    FontTextView cancel;

    Context context;
    private OnSkipListener onSkipListener;

    public SkipVideoDialog(Context context, OnSkipListener onSkipListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onSkipListener = onSkipListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_skip_video);
        getWindow().getAttributes().gravity = Gravity.TOP;
        setCanceledOnTouchOutside(true);
        habitName = findViewById(R.id.title_text);
        goBtn = findViewById(R.id.go);
        cancel = findViewById(R.id.cancel);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing only logs and closes; the listener is not told, so the caller sees
                // the same result as a dismiss by touching outside.
                TCAgent.onEvent(context,"Splash_新用户视频播放  跳过警告 - 继续看下去");
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(context,"Splash_新用户视频播放  跳过警告 - 跳过");
                // The event is logged even when no listener is set.
                if (onSkipListener != null) {
                    onSkipListener.onSkip();
                }
                dismiss();
            }
        });
    }

    public interface OnSkipListener {
        void onSkip();
    }

}
