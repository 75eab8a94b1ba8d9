/*
 * TextView that applies the shared app font from Application.fontFace at construction when it is
 * set, and otherwise keeps the default typeface.
 */
package com.dk.qiao1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dk.qiao1.Application;

/**
 * TextView in the app font (Application.fontFace) when one is set.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's text styling when the view is inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read only once here, so a font set later does not reach existing text views.
        if (Application.fontFace != null) {
            setTypeface(Application.fontFace);
        }
    }
}
