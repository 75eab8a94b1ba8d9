/*
 * Shows a dialog that suggests a to-do list app from the app store. Both the go button and any
 * dismissal set have_show_todo_guide, so the guide counts as shown however it closes, including
 * after an outside tap. The go button also sets comment_click and opens the app's market page.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;

public class AppTodoGuideDialog extends Dialog {

    FontTextView habitName;
    Button goBtn;
    Context context;

    public AppTodoGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_todo_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        habitName = (FontTextView) findViewById(R.id.title_text);
        goBtn = (Button) findViewById(R.id.go);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HabitSharedPre.instance().setBoolean("have_show_todo_guide", true);
                // If no app handles the market: URI, startActivity throws. The exception is
                // caught, a toast is shown, and the dialog stays open because dismiss is skipped.
                try {
                    HabitSharedPre.instance().setBoolean("comment_click", true);
                    Uri uri = Uri.parse("market://details?id=com.eve.todolist");
                    Intent todoListDown = new Intent(Intent.ACTION_VIEW, uri);
                    // FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is not an
                    // Activity.
                    todoListDown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(todoListDown);
                    dismiss();
                } catch (Exception e) {
                    Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

        // This covers every close that skips the go button, such as an outside tap or the back
        // key.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                HabitSharedPre.instance().setBoolean("have_show_todo_guide", true);
            }
        });
    }


}
