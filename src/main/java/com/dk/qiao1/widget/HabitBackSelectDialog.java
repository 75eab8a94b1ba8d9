/*
 * Dialog that fills a grid with thumbnails of the 11 habit card backgrounds and reports the tapped
 * one as a 1-based index, then closes. The index is the position in BACKS plus one, so the order
 * of that array is what callers receive.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dk.qiao1.R;
import com.dk.qiao1.util.Util;

/**
 * Grid of the 11 card backgrounds; a tap reports its index 1..11 (habit_bg1..habit_bg11).
 */
public class HabitBackSelectDialog extends Dialog {
    /**
     * Order matters: position i is reported as i + 1, so reordering this array changes what each
     * index means.
     */
    private static final int[] BACKS = {R.mipmap.habit_bg1, R.mipmap.habit_bg2, R.mipmap.habit_bg3,
            R.mipmap.habit_bg4, R.mipmap.habit_bg5, R.mipmap.habit_bg6, R.mipmap.habit_bg7,
            R.mipmap.habit_bg8, R.mipmap.habit_bg9, R.mipmap.habit_bg10, R.mipmap.habit_bg11};

    private Context context;
    private OnSelectListener onSelectListener;

    public HabitBackSelectDialog(Context context, OnSelectListener onSelectListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_habit_back_select);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        GridLayout grid = (GridLayout) findViewById(R.id.back_grid);
        // 4dp margin on every side, so neighbouring thumbnails sit 8dp apart.
        int margin = (int) Util.dpToPixel(context, 4);
        for (int i = 0; i < BACKS.length; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(BACKS[i]);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Each thumbnail is 76dp by 50dp; CENTER_CROP fills that box, cutting off whatever
            // does not fit.
            lp.width = (int) Util.dpToPixel(context, 76);
            lp.height = (int) Util.dpToPixel(context, 50);
            lp.setMargins(margin, margin, margin, margin);
            // A final copy is needed for the click listener; tapping the first image reports 1,
            // the last 11.
            final int index = i + 1;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(index);
                    }
                    // The dialog closes after any tap, whether or not a listener is set.
                    dismiss();
                }
            });
            grid.addView(image, lp);
        }
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }
}
