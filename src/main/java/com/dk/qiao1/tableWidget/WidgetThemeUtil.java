/*
 * Maps a widget theme index from 0 to 6 to its top and bottom background drawables and to a
 * Chinese colour name. The three switches share one numbering, so one type picks matching
 * resources in each. Any index outside 0–6 falls into the default branch, which sits on case 0 and
 * so yields green.
 */
package com.dk.qiao1.tableWidget;

import android.content.Context;

import com.dk.qiao1.R;

public class WidgetThemeUtil {
    /**
     * For example, type 3 gives widget_top_red, and type 9 or -1 gives widget_top_green.
     */
    public static int getTopBackTypeColor(int type) {
        switch (type) {
            default:
            case 0:
                return  R.drawable.widget_top_green;
            case 1:
                return  R.drawable.widget_top_white;
            case 2:
                return  R.drawable.widget_top_black;
            case 3:
                return  R.drawable.widget_top_red;
            case 4:
                return  R.drawable.widget_top_orange;
            case 5:
                return  R.drawable.widget_top_pink;
            case 6:
                return  R.drawable.widget_top_blue;
        }
    }

    /**
     * Uses the same index order as the top drawables, so a stored type gives a matching top and
     * bottom pair.
     */
    public static int getBottomBackTypeColor(int type) {
        switch (type) {
            default:
            case 0:
                return  R.drawable.widget_bottom_green;
            case 1:
                return  R.drawable.widget_bottom_white;
            case 2:
                return  R.drawable.widget_bottom_black;
            case 3:
                return  R.drawable.widget_bottom_red;
            case 4:
                return  R.drawable.widget_bottom_orange;
            case 5:
                return  R.drawable.widget_bottom_pink;
            case 6:
                return  R.drawable.widget_bottom_blue;
        }
    }

    /**
     * Returns a display label in the same index order, so 6 gives the blue label and any unknown
     * index gives green.
     */
    public static String getBackTypeColorName(Context context,int type) {
        switch (type) {
            default:
            case 0:
                return  "绿色";
            case 1:
                return  "白色";
            case 2:
                return  "黑色";
            case 3:
                return  "红色";
            case 4:
                return  "橙色";
            case 5:
                return  "粉色";
            case 6:
                return  "蓝色";
        }
    }

}
