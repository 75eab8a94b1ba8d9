/*
 * Static helpers used across the app: screen metrics stored into Global, manifest meta-data and
 * version lookup, device id and local IP, status-bar styling, date and relative-time text, random
 * numbers, URL checks, storage permissions, and the rules for whether yesterday can still be
 * signed for a habit. No method keeps state except the shared Random and month table. Most lookups
 * return a fallback value ("", null, 0, loopback) instead of throwing.
 */
package com.dk.qiao1.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dk.qiao1.Global;
import com.dk.qiao1.R;
import com.dk.qiao1.model.Habit;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * 通用工具
 */
public class Util {
    private static final String[] ENG_MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final Random RANDOM = new Random();

    /**
     * 屏幕参数
     */
    public static void initParameters(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Global's density and window size are filled only here, so this has to run before any
        // code reads those fields.
        Global.density = dm.density;
        Global.windowsWidth = dm.widthPixels;
        Global.windowsHeight = dm.heightPixels;
    }

    /**
     * 读取 application 的 meta-data，没有时返回 null
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf lets meta-data stored as a number, such as an integer channel id,
                // come back as text too.
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for an unknown version, so callers comparing versions must treat 0 as "not
            // found".
            return 0;
        }
    }

    /**
     * TalkingData 渠道
     */
    public static String getTDChannel(Context context) {
        return getAppMetaData(context, "TD_CHANNEL_ID");
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns "" instead of null so callers can concatenate or compare without a null check.
        return id == null ? "" : id;
    }

    /**
     * 第一个非回环的 IPv4 地址
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are scanned in the order the system returns them, and the
            // first non-loopback IPv4 wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no such address exists or the lookup throws.
        return "127.0.0.1";
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        // Year plus day-of-year identifies a calendar day; each Calendar uses its own time zone
        // for this.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 状态栏用当前主题色
     */
    public static void setStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not paint the status bar, so
        // the color set next would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ViewUtil.getAttrColor(activity, R.attr.color_4));
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * 全透明状态栏，内容延伸到状态栏下
     */
    public static void setStatusBarFullTransparent(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status flag would override the transparent color set below, so it is
        // cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps insets
        // steady when bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 英文月份，month 为 1-12
     */
    public static String getEngMon(int month) {
        if (month < 1 || month > 12) {
            // Out-of-range input gives "" rather than an index error, e.g. 0 or 13.
            return "";
        }
        return ENG_MONTHS[month - 1];
    }

    /**
     * 能否补签昨日：0 可以；1 已过当天 23:59；2 新目标（昨日早于开始日）；3 昨日已打卡
     */
    public static int canSignYesterday(Habit habit) {
        // The checks run in a fixed order, so a habit already signed yesterday returns 3 even if
        // it also started today.
        if (habit.isSignYesterday()) {
            return 3;
        }
        Calendar now = Calendar.getInstance();
        Calendar zero = (Calendar) now.clone();
        zero.set(Calendar.HOUR_OF_DAY, 0);
        zero.set(Calendar.MINUTE, 0);
        zero.set(Calendar.SECOND, 0);
        zero.set(Calendar.MILLISECOND, 0);
        // A start time at or after today's midnight means the habit did not exist yesterday; e.g.
        // started today at 08:00 gives 2.
        if (habit.getStartTime() >= zero.getTimeInMillis()) {
            return 2;
        }
        // Only the single minute 23:59 returns 1; at 23:59:30 the result is 1, at 23:58 it is 0.
        if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59) {
            return 1;
        }
        return 0;
    }

    public static float dpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * min 到 max 的随机数，含两端
     */
    public static int getRandomNum(int min, int max) {
        // A reversed or empty range returns min instead of letting nextInt throw on a non-positive
        // bound.
        if (max <= min) {
            return min;
        }
        // nextInt(max - min + 1) yields 0..max-min, so min 3, max 5 gives nextInt(3) plus 3, i.e.
        // 3, 4 or 5.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * 今天 0 点的时间戳
     */
    public static long getZeroTime() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to a date string and parsing it back drops the time of day, giving midnight
        // in the device's default time zone.
        return format.parse(format.format(new Date())).getTime();
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.matches("(?i)https?://[\\w-]+(\\.[\\w-]+)*(:\\d+)?([/?#]\\S*)?");
    }

    public static String getDateStryyyyMMddHHmmss(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String getDateStrMd(long time) {
        return new SimpleDateFormat("M月d日").format(new Date(time));
    }

    public static boolean isStoragePermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void verifyStoragePermissions(Activity activity) {
        if (!isStoragePermissions(activity)) {
            // Only the write permission is checked, but read and write are requested together with
            // request code 1, which the activity's permission callback sees.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * 距现在多久，如“5分钟前”
     */
    public static String compareCurrentTime(long time) {
        // Integer division floors to whole minutes; a time in the future gives a negative count
        // and therefore "刚刚".
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Hours and days are floored too: 90 minutes gives "1小时前", 3000 minutes gives "2天前".
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // From 30 days on, the plain date is shown instead of a relative text.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // As with the Alipay check, a missing package surfaces as NameNotFoundException and
            // becomes false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
