/*
 * EditText that applies the shared app font from Application.fontFace at construction when it is
 * set, and otherwise keeps the default typeface.
 */
package com.dk.qiao1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dk.qiao1.Application;

/**
 * EditText in the app font (Application.fontFace) when one is set.
 */
public class FontEdit extends EditText {

    public FontEdit(Context context) {
        this(context, null);
    }

    public FontEdit(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the normal edit-field look, which a 0 default style would
        // lose.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FontEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read only once here, so a font set later does not reach existing fields.
        if (Application.fontFace != null) {
            setTypeface(Application.fontFace);
        }
    }
}
