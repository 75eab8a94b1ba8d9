/*
 * Static screen metrics and a font flag, shared app-wide without instances.
 */
package com.dk.qiao1;

public class Global {
    public static float density;
    public static int windowsWidth;
    public static int windowsHeight;
    public static int statusBarHeight;

    public static boolean SPEC_FONT;
}
