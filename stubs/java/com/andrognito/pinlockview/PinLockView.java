// Stand-in for the PinLockView library (not served): a 0-9 digit pad that reports the PIN when the set length is reached.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Built from rows of Buttons in a LinearLayout, where the library's PinLockView is a RecyclerView
 * with its own key adapter.
 */
public class PinLockView extends LinearLayout {
    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots dots;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // rows 1-3, 4-6, 7-9, then 0 and delete; each digit button has the tag "digit_N"
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            final String key = keys[i];
            Button button = new Button(context);
            button.setText(key);
            if (key.length() == 0) {
                button.setVisibility(INVISIBLE);
            } else {
                button.setTag(key.length() == 1 ? "digit_" + key : "delete");
            }
            // Only plain clicks are handled, so a long press on delete does not clear the whole
            // PIN as it does in the library.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void press(String key) {
        if (key.length() == 1) {
            if (pin.length() >= pinLength) {
                return;
            }
            pin.append(key);
        } else if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
        } else {
            return;
        }
        if (dots != null) {
            dots.setFilled(pin.length());
        }
        if (listener == null) {
            return;
        }
        if (pin.length() == 0) {
            listener.onEmpty();
        } else {
            listener.onPinChange(pin.length(), pin.toString());
        }
        if (pin.length() == pinLength) {
            listener.onComplete(pin.toString());
        }
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.dots = dots;
        dots.setPinLength(pinLength);
        dots.setFilled(pin.length());
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (dots != null) {
            dots.setPinLength(pinLength);
        }
    }

    public void resetPinLockView() {
        pin.setLength(0);
        if (dots != null) {
            dots.setFilled(0);
        }
    }
}
