/*
 * Button that applies the shared app font from Application.fontFace at construction when it is
 * set, and otherwise keeps the default typeface.
 */
package com.dk.qiao1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dk.qiao1.Application;

/**
 * Button in the app font (Application.fontFace) when one is set.
 */
public class FontButton extends Button {

    public FontButton(Context context) {
        this(context, null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        // Passing buttonStyle keeps the normal button look when the view is inflated from XML.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read only once here, so a font set later does not reach existing buttons.
        if (Application.fontFace != null) {
            setTypeface(Application.fontFace);
        }
    }
}
