/*
 * Centered card showing a user's avatar, name, VIP badge, level name and the points added today.
 * Callers use showUser rather than show; showUser opens the dialog and then binds the given user.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.dk.qiao1.R;
import com.dk.qiao1.model.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserDialog extends Dialog {

    Context context;
    CircleImageView head;
    FontTextView name;
    ImageView vipIcon;
    FontTextView expName;
    FontTextView expTotal;
    User user;

    public UserDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);
        head=findViewById(R.id.head);
        name=findViewById(R.id.name);
        vipIcon=findViewById(R.id.vip_icon);
        expName=findViewById(R.id.exp_name);
        expTotal=findViewById(R.id.exp_total);
    }

    public void showUser(User user){
        // A null user closes the dialog instead of showing stale data.
        if(user==null){
            dismiss();
            return;
        }else{
            // show runs onCreate on its first call, and onCreate is where the views are found, so
            // binding before this line would hit unset view fields.
            show();
        }
        this.user=user;

        if (!TextUtils.isEmpty(user.getHead())) {
            Picasso.get().load(user.getHead()).error(R.mipmap.icon_head).into(head);
        } else {
            // Cancels any earlier load into this view, so a previous user's avatar cannot replace
            // the default icon after it is set.
            Picasso.get().cancelRequest(head);
            head.setImageResource(R.mipmap.icon_head);
        }
        name.setText(user.getUserName());
        // The badge is removed from layout for non-VIP users rather than just hidden.
        vipIcon.setVisibility(user.isVip()? View.VISIBLE:View.GONE);
        expName.setText(user.getLevelName());
        expTotal.setText("今日番茄增加 "+user.getTodayTotalAdd());
    }


}
