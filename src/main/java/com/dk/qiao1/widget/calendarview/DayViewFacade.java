package com.dk.qiao1.widget.calendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Collects what the decorators set for one day: spans over the day text and a background.
 */
public class DayViewFacade {

    private Drawable selectionDrawable;
    private final ArrayList<Object> spans = new ArrayList<>();

    /**
     * When several decorators set one, the last drawable set wins.
     */
    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    /**
     * Spans accumulate, and every one is applied over the whole day text.
     */
    public void addSpan(Object span) {
        spans.add(span);
    }

    Drawable getSelectionDrawable() {
        return selectionDrawable;
    }

    ArrayList<Object> getSpans() {
        return spans;
    }
}
