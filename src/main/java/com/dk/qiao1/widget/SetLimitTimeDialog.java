/*
 * Lets the user pick a daily start and end time of day and hands them back through
 * OnSetLimitListener, or pick an all-day option instead. Times are held as epoch milliseconds on a
 * fixed anchor date, so comparing start and end compares only the time of day. onCreate binds the
 * views and calls loadTimeView, which fills in defaults for zero values and shows both times. Each
 * time text opens a 24-hour TimePickerDialog, whose result is written into start or end before
 * loadTimeView shows the values again. The set button reports the current pair and the all-day
 * button reports only the choice; both then close the dialog.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.dk.qiao1.R;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.util.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SetLimitTimeDialog extends Dialog {
    private Context context;
    private FontTextView setStartText,setEndText;
    private Button setLimitBtn;
    /**
     * hms is used only to format times for display; sf parses the anchored date strings built in
     * this class.
     */
    SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Zero means unset; a null habit leaves both values at zero.
     */
    private long start,end;
    private OnSetLimitListener onSetLimitListener;

    public SetLimitTimeDialog(Context context, Habit habit, OnSetLimitListener onSetLimitListener) {
        super(context);
        this.context=context;
        this.onSetLimitListener=onSetLimitListener;
        if(habit!=null){
            this.start=habit.getLimitStartTime();
            this.end=habit.getLimitEndTime();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_limit_time);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        setLimitBtn=findViewById(R.id.set_limit);
        setStartText=findViewById(R.id.set_start);
        setEndText=findViewById(R.id.set_end);
        loadTimeView();
        setStartText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(0);
            }
        });
        setEndText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(1);
            }
        });
        setLimitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSetLimitListener!=null){
                    // Sends the values as they stand, including any defaults filled in by
                    // loadTimeView.
                    onSetLimitListener.onSetLimit(start,end);
                }
                dismiss();
            }
        });
        findViewById(R.id.set_all_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSetLimitListener!=null){
                    onSetLimitListener.onSetAllDay();
                }
                dismiss();
            }
        });
    }

    private void loadTimeView(){
        // An unset start defaults to midnight and an unset end to 23:59:59, both on the anchor
        // date, so the dialog first shows a full-day range.
        if(start==0){
            try {
                start=sf.parse("2000-12-12 00:00:00").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(end==0){
            try {
                end=sf.parse("2000-12-12 23:59:59").getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String startS=hms.format(start);
        setStartText.setText(startS);
        String endS=hms.format(end);
        setEndText.setText(endS);
    }

    private void showTimePickerDialog(int type) {
        // The picker opens at the current time unless the matching stored value is positive, in
        // which case it opens at that stored time.
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        if(type==0&&start>0){
            c.setTimeInMillis(start);
        }else if(type==1&&end>0){
            c.setTimeInMillis(end);
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Picker values are not zero-padded: for example, 9 and 5 give "2000-12-12
                // 9:5:00", which sf still reads as 09:05:00 on the anchor date.
                String date = "2000-12-12 " + hourOfDay + ":" + minute + ":00";
                try {
                    Date d = sf.parse(date);
                    if(type==0){
                        start=d.getTime();
                    }else  if(type==1){
                        // An end at or before start is rejected with a toast and leaves end
                        // unchanged; a start pick is stored without this comparison.
                        if(d.getTime()<=start){
                            ToastHelper.show(context,"结束时间不能比开始时间小");
                            return;
                        }
                        end=d.getTime();
                    }
                    loadTimeView();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }


    /**
     * Callback for the two ways of closing with a result; cancelling or touching outside calls
     * neither method.
     */
    public interface OnSetLimitListener{
        void onSetAllDay();
        void onSetLimit(long start,long end);
    }


}
