/*
 * Decorates calendar day cells, chosen either all at once or from a list, with a background, a
 * bottom dot, bold style, text color and text size. Callers configure it through the setters, and
 * the calendar then calls shouldDecorate and, for matching days, decorate. Options left at 0 or
 * null are skipped, except text size, which falls back to the normal style.
 */
package com.dk.qiao1.widget.decorator;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import androidx.core.content.ContextCompat;

import com.dk.qiao1.R;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.dk.qiao1.widget.calendarview.DayViewDecorator;
import com.dk.qiao1.widget.calendarview.DayViewFacade;

import java.util.ArrayList;

public class SignDecorator implements DayViewDecorator {

    /**
     * SmallTextSize,NormalTextSize,BigTextSize
     */
    private TextSize textSize;

    private boolean isBold;
    /**
     * Decorate All Day View
     */
    private boolean isDecorateAll;

    /**
     * days to decorate
     */
    private ArrayList<CalendarDay> calendarDays;

    /**
     * background drawable
     */
    private Drawable backgroundDrawable;

    /**
     * bottom point color
     */
    private int bottomPointColor;
    /**
     * bottom point size
     */
    private PointSize pointSize;
    /**
     * text color
     */
    private int textColor;

    /**
     * Used in decorate to resolve color resource IDs and text-appearance styles.
     */
    private Context context;

    public SignDecorator(Context context) {
        this.context = context;
    }

    public void setCalendarDays(ArrayList<CalendarDay> calendarDays) {
        this.calendarDays = calendarDays;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public enum PointSize {
        SMALL, NORMAL, BIG
    }

    /**
     * The color is a color resource ID, because decorate resolves it through
     * ContextCompat.getColor; 0 turns the dot off.
     */
    public void setBottomPointColor(int bottomPointColor, PointSize size) {
        this.bottomPointColor = bottomPointColor;
        this.pointSize = size;
    }

    public void setTextSize(TextSize textSize) {
        this.textSize = textSize;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public boolean isDecorateAll() {
        return isDecorateAll;
    }

    public void setDecorateAll(boolean isDecorateAll) {
        this.isDecorateAll = isDecorateAll;
    }

    public enum TextSize {SMALL, NORMAL, BIG}

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The decorate-all flag takes priority over the day list; if neither is set, no day is
        // decorated.
        if (this.isDecorateAll) {
            return true;
        } else if (calendarDays != null) {
            // Membership uses CalendarDay equality, so the list must hold days equal to the ones
            // being queried.
            return calendarDays.contains(day);
        }
        return false;
    }

    @Override
    public void decorate(DayViewFacade view) {
        //background drawable
        if (backgroundDrawable != null) {
            view.setSelectionDrawable(backgroundDrawable);
        }

        //bottom point color
        if (bottomPointColor != 0) {
            // The radius defaults to 8, which NORMAL and a null size keep; SMALL gives 5 and BIG
            // gives 10.
            int radius = 8;
            if (pointSize != null) {
                if (pointSize == PointSize.SMALL) {
                    radius = 5;
                } else if (pointSize == PointSize.NORMAL) {

                } else if (pointSize == PointSize.BIG) {
                    radius = 10;
                }
            }
            // DotSpan draws the dot centered horizontally, just below the bottom of the text line.
            view.addSpan(new DotSpan(radius, ContextCompat.getColor(context, bottomPointColor)));
        }

        //bold
        if (isBold) {
            view.addSpan(new StyleSpan(Typeface.BOLD));
        }

        //text color
        if (textColor != 0) {
            // As with the dot, textColor is treated as a color resource ID.
            view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(context, textColor)));
        }

        //text size
        if (textSize != null) {
            if (textSize == TextSize.SMALL) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_small));
            } else if (textSize == TextSize.NORMAL) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_normal));
            } else if (textSize == TextSize.BIG) {
                view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_big));
            }
        } else {
            // With no size chosen, the normal text appearance is still applied, so every decorated
            // day gets a size span.
            view.addSpan(new TextAppearanceSpan(context, R.style.TextAppearanceSpan_Calender_TextSize_normal));
        }
    }


}
