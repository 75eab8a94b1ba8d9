// Stand-in for the NDialog library (not served): builds an AlertDialog from the options set and calls the listener with the choice.
package com.necer.ndialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class NDialog {
    // create() types: 100 message + buttons, 200 input + buttons, 300 list of items
    private static final int INPUT = 200;
    private static final int CHOICE = 300;

    public interface OnConfirmListener {
        // which: 1 positive button, 0 negative button
        void onClick(int which);
    }

    public interface OnChoiceListener {
        void onClick(String item, int which);
    }

    public interface OnInputListener {
        // which: 1 positive button, 0 negative button
        void onClick(String inputText, int which);
    }

    private final Context context;
    private CharSequence title;
    private int titleColor = Color.BLACK;
    private int titleSize = 17;
    private CharSequence message;
    private int messageColor = Color.DKGRAY;
    private int messageSize = 15;
    private String positiveText = "确定";
    private int positiveColor = Color.BLACK;
    private String negativeText;
    private int negativeColor = Color.BLACK;
    private int buttonSize = 14;
    private boolean cancelable = true;
    private String[] items;
    private int itemGravity = Gravity.CENTER;
    private int itemColor = Color.BLACK;
    private int itemHeight = 50;
    private int itemSize = 14;
    private boolean hasDivider;
    private int dividerHeight = 1;
    private int dividerColor = Color.LTGRAY;
    private String inputText = "";
    private int inputTextColor = Color.BLACK;
    private int inputTextSize = 15;
    private int inputType;
    private int inputLineColor;
    private OnConfirmListener confirmListener;
    private OnChoiceListener choiceListener;
    private OnInputListener inputListener;

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setTitle(CharSequence title) { this.title = title; return this; }
    public NDialog setTitleColor(int color) { titleColor = color; return this; }
    public NDialog setTitleSize(int sp) { titleSize = sp; return this; }
    public NDialog setMessage(CharSequence message) { this.message = message; return this; }
    public NDialog setMessageColor(int color) { messageColor = color; return this; }
    public NDialog setMessageSize(int sp) { messageSize = sp; return this; }
    public NDialog setPositiveButtonText(String text) { positiveText = text; return this; }
    public NDialog setPositiveTextColor(int color) { positiveColor = color; return this; }
    public NDialog setNegativeButtonText(String text) { negativeText = text; return this; }
    public NDialog setNegativeTextColor(int color) { negativeColor = color; return this; }
    // The buttons stay where AlertDialog puts them.
    public NDialog setButtonCenter(boolean center) { return this; }
    public NDialog setButtonSize(int sp) { buttonSize = sp; return this; }
    public NDialog setCancleable(boolean cancelable) { this.cancelable = cancelable; return this; }
    public NDialog setItems(String[] items) { this.items = items; return this; }
    public NDialog setItemGravity(int gravity) { itemGravity = gravity; return this; }
    public NDialog setItemColor(int color) { itemColor = color; return this; }
    public NDialog setItemHeigh(int dp) { itemHeight = dp; return this; }
    public NDialog setItemSize(int sp) { itemSize = sp; return this; }
    // Callers pass null: the items are always shown as set by setItems.
    public NDialog setAdapter(ListAdapter adapter) { return this; }
    public NDialog setHasDivider(boolean hasDivider) { this.hasDivider = hasDivider; return this; }
    public NDialog setDividerHeigh(int dp) { dividerHeight = dp; return this; }
    public NDialog setDividerColor(int color) { dividerColor = color; return this; }
    public NDialog setInputText(String text) { inputText = text; return this; }
    public NDialog setInputTextColor(int color) { inputTextColor = color; return this; }
    public NDialog setInputTextSize(int sp) { inputTextSize = sp; return this; }
    public NDialog setInputType(int type) { inputType = type; return this; }
    public NDialog setInputLineColor(int color) { inputLineColor = color; return this; }
    public NDialog setOnConfirmListener(OnConfirmListener l) { confirmListener = l; return this; }
    public NDialog setOnChoiceListener(OnChoiceListener l) { choiceListener = l; return this; }
    public NDialog setOnInputListener(OnInputListener l) { inputListener = l; return this; }

    public AlertDialog create(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        if (title != null) {
            TextView titleView = text(title, titleColor, titleSize);
            titleView.setPadding(dp(20), dp(18), dp(20), dp(4));
            builder.setCustomTitle(titleView);
        }
        final AlertDialog[] dialog = new AlertDialog[1];
        if (type == CHOICE) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; items != null && i < items.length; i++) {
                if (i > 0 && hasDivider) {
                    View divider = new View(context);
                    divider.setBackgroundColor(dividerColor);
                    list.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, dp(dividerHeight));
                }
                final int which = i;
                TextView item = text(items[i], itemColor, itemSize);
                item.setGravity(itemGravity | Gravity.CENTER_VERTICAL);
                item.setPadding(dp(20), 0, dp(20), 0);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        if (choiceListener != null) {
                            choiceListener.onClick(items[which], which);
                        }
                    }
                });
                list.addView(item, LinearLayout.LayoutParams.MATCH_PARENT, dp(itemHeight));
            }
            builder.setView(list);
        } else {
            final EditText input = type == INPUT ? new EditText(context) : null;
            if (input != null) {
                input.setText(inputText);
                input.setTextColor(inputTextColor);
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, inputTextSize);
                if (inputType != 0) {
                    input.setInputType(inputType);
                }
                if (inputLineColor != 0) {
                    input.setBackgroundTintList(ColorStateList.valueOf(inputLineColor));
                }
                LinearLayout box = new LinearLayout(context);
                box.setPadding(dp(20), dp(8), dp(20), 0);
                box.addView(input, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                builder.setView(box);
            } else if (message != null) {
                TextView messageView = text(message, messageColor, messageSize);
                messageView.setPadding(dp(20), dp(12), dp(20), dp(4));
                builder.setView(messageView);
            }
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int button) {
                    int which = button == DialogInterface.BUTTON_POSITIVE ? 1 : 0;
                    if (input != null && inputListener != null) {
                        inputListener.onClick(input.getText().toString(), which);
                    } else if (input == null && confirmListener != null) {
                        confirmListener.onClick(which);
                    }
                }
            };
            builder.setPositiveButton(positiveText, click);
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, click);
            }
        }
        dialog[0] = builder.create();
        dialog[0].setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                styleButton(dialog[0].getButton(DialogInterface.BUTTON_POSITIVE), positiveColor);
                styleButton(dialog[0].getButton(DialogInterface.BUTTON_NEGATIVE), negativeColor);
            }
        });
        return dialog[0];
    }

    private void styleButton(Button button, int color) {
        if (button != null) {
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
        }
    }

    private TextView text(CharSequence s, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    private int dp(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
