/*
 * Dialog showing one goods item's name and tomato price and collecting the recipient's name,
 * phone, mail and address. On confirm it checks the two required fields, hands all four trimmed
 * values plus the goods type to the listener, and closes. The dialog itself makes no request and
 * has no cancel logic of its own beyond tapping outside.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.dk.qiao1.R;
import com.dk.qiao1.model.Goods;
import com.dk.qiao1.util.ToastHelper;

/**
 * Recipient form for exchanging a goods item; name and phone are required, the mail and the
 * address are optional. The caller sends the request (ApiExchangeGoods takes the mail before the address).
 */
public class GoodsExchangeDialog extends Dialog {
    private Context context;
    private Goods goods;
    private OnExchangeListener onExchangeListener;

    public GoodsExchangeDialog(Context context, Goods goods, OnExchangeListener onExchangeListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.goods = goods;
        this.onExchangeListener = onExchangeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_exchange);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        ((FontTextView) findViewById(R.id.goods_name)).setText(goods.getGoodsName());
        ((FontTextView) findViewById(R.id.goods_price)).setText(goods.getExpPrice() + "番茄");
        final EditText nameEdit = (EditText) findViewById(R.id.person_name);
        final EditText phoneEdit = (EditText) findViewById(R.id.person_phone);
        final EditText addressEdit = (EditText) findViewById(R.id.person_address);
        final EditText mailEdit = (EditText) findViewById(R.id.person_mail);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is trimmed, so input of spaces only counts as empty.
                String name = nameEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                // With name or phone empty the dialog shows a toast, stays open and the listener
                // is not called.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
                    ToastHelper.show(context, "请填写姓名和手机号");
                    return;
                }
                if (onExchangeListener != null) {
                    // The goods type is passed, not an id, followed by name, phone, mail and then
                    // address; keep this order in step with the interface.
                    onExchangeListener.onExchange(goods.getGoodsType(), name, phone,
                            mailEdit.getText().toString().trim(), address);
                }
                // Dismisses after a valid confirm even when no listener was given.
                dismiss();
            }
        });
    }

    public interface OnExchangeListener {
        void onExchange(int type, String name, String phone, String mail, String address);
    }
}
