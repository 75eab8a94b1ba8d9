/*
 * Shows the outcome of taking points from another user: that user's avatar and name, the amount,
 * and either a success or a failure panel. All content comes from the ExpNotes entry and the flag
 * given to the constructor, and none of it can be changed after creation. The success panel gets a
 * themed gradient background whatever the outcome.
 */
package com.dk.qiao1.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.dk.qiao1.R;
import com.dk.qiao1.model.ExpNotes;
import com.dk.qiao1.util.ViewUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class StealExpDialog extends Dialog {
    private Context context;
    private CircleImageView head;
    private FontTextView name;
    private FontTextView exp;
    private ExpNotes expNotes;
    private boolean succeed;

    /**
     * expNotes may be null, in which case only the panel toggle runs.
     */
    public StealExpDialog(Context context,ExpNotes expNotes,boolean succeed) {
        super(context, R.style.dialog_grey_back);
        this.context=context;
        this.expNotes=expNotes;
        this.succeed=succeed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_steal_exp);
        getWindow().getAttributes().gravity = Gravity.TOP;
        setCanceledOnTouchOutside(true);
        head=findViewById(R.id.head);
        name=findViewById(R.id.user_name);
        exp=findViewById(R.id.exp);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColors(new int[]{ViewUtil.getAttrColor(context, R.attr.color_3),
                ViewUtil.getAttrColor(context, R.attr.color_4)});
        findViewById(R.id.succeed_view).setBackground(drawable);
        if(expNotes!=null){
            // With no avatar URL, no Picasso load is started and the layout's own image stays;
            // otherwise the default head icon shows while loading and on error.
            if(!TextUtils.isEmpty(expNotes.getStealUserHead())){
                Picasso.get().load(expNotes.getStealUserHead()).placeholder(R.mipmap.icon_head).error(R.mipmap.icon_head).into(head);
            }
            name.setText(expNotes.getStealUserName());
            // Notes are stored as a negative number for this entry, so they are negated for
            // display: for example, -3 shows 3.
            exp.setText("的"+(-expNotes.getNotes())+"点番茄");
        }
        // Exactly one of the two panels is visible.
        if(succeed){
            findViewById(R.id.succeed_view).setVisibility(View.VISIBLE);
            findViewById(R.id.failed_view).setVisibility(View.GONE);
        }else{
            findViewById(R.id.succeed_view).setVisibility(View.GONE);
            findViewById(R.id.failed_view).setVisibility(View.VISIBLE);
        }
    }



}
