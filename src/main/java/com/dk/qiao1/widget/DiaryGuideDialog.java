package com.dk.qiao1.widget;

import android.content.Context;

/**
 * VIP prompt shown when the server refuses a diary; rechargeFrom 5 marks the diary entry point.
 */
public class DiaryGuideDialog extends VipGuideDialog {

    public DiaryGuideDialog(Context context) {
        // Adds only this fixed value; all other behaviour comes from VipGuideDialog.
        super(context, 5);
    }
}
