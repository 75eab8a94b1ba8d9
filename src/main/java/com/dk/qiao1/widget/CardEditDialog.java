/*
 * Shows a dialog with a text field and a send button that reports to an OnCardEditListener. Send
 * passes the field's text to onCardSend and then dismisses. Cancelling by the back key or an
 * outside tap calls onCardCancel. A null listener is allowed and simply gets no calls.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dk.qiao1.R;

public class CardEditDialog extends Dialog {

    private Button sendCard;
    private FontEdit cardEdit;
    private Context context;
    private OnCardEditListener onCardEditListener;

    public CardEditDialog(Context context,OnCardEditListener onCardEditListener) {
        super(context);
        this.context = context;
        this.onCardEditListener = onCardEditListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_card_edit);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        sendCard = (Button) findViewById(R.id.to_edit_card);
        cardEdit = (FontEdit) findViewById(R.id.card_edit);
        cardEdit.setClickable(true);
        sendCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCardEditListener!=null){
                    // The text is passed as typed, so it may be empty.
                    onCardEditListener.onCardSend(cardEdit.getText().toString());
                }
                // The dialog is dismissed rather than cancelled, so the cancel listener, and with
                // it onCardCancel, does not fire after a send.
                CardEditDialog.this.dismiss();
            }
        });

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onCardEditListener!=null){
                    onCardEditListener.onCardCancel();
                }
            }
        });

    }



    /**
     * A send leads only to onCardSend and a cancel only to onCardCancel. A dismiss called from
     * elsewhere triggers neither.
     */
    public interface OnCardEditListener{
        void onCardCancel();
        void onCardSend(String cardMsg);
    }
}
