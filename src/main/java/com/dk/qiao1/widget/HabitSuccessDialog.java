/*
 * Centred dialog that shows a habit's name and a line with its total sign days; its button or a
 * tap outside closes it.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.dk.qiao1.R;
import com.dk.qiao1.model.Habit;

/**
 * Congratulates on a habit that the last sign completed: its name and its total sign days.
 */
public class HabitSuccessDialog extends Dialog {
    private Habit habit;

    public HabitSuccessDialog(Context context, Habit habit) {
        super(context, R.style.dialog_grey_back);
        // The habit is read only when onCreate builds the views, so the name and day count shown
        // are those at first show.
        this.habit = habit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_habit_success);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        ((FontTextView) findViewById(R.id.habit_name)).setText(habit.getName());
        ((FontTextView) findViewById(R.id.habit_days)).setText("共坚持打卡 " + habit.getTotalDay() + " 天");
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
