/*
 * Wraps one private SharedPreferences file, app_preference, behind a lazily created singleton with
 * typed getters and setters keyed by the string constants below. Every setter writes through
 * apply(), so the in-memory value changes at once and the disk write happens later. Lists are
 * stored as one string joined by a two-character divider and are split back on read. logout()
 * resets the account-related keys to zero, false or null, while other keys such as theme and
 * widget settings keep their values.
 */
package com.dk.qiao1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class HabitSharedPre {

    /**
     * Backing store. The constructor sets it, and init replaces it when called with another
     * context.
     */
    private SharedPreferences mAppPreference;
    public final String APP_PREFERENCE_NAME = "app_preference";
    /**
     * volatile so that the double-checked lock in instance() hands a fully built object to other
     * threads.
     */
    private static volatile HabitSharedPre sPreference = null;

    public final static String USER_ID = "userId";
    public final static String USER_NAME = "userName";
    public final static String USER_ACCOUNT = "userAccount";
    public final static String HEAD = "head";
    public final static String TOKEN = "token";
    public final static String PHONE = "phone";
    public final static String IS_VIP = "isVip";
    public final static String VIP_DEAD_TIME = "vipDeadTime";
    public final static String LOCK_KEY = "lock_key";
    public final static String ALIPAY_ID = "alipayId";

    public final static String DEPOSIT_AFTER_ADD = "depositAfterAdd";
    public static final String LEVEL_NAME = "levelName";
    public final static String LEVEL = "level";

    public final static String EXP = "exp";
    public final static String TODAY_TOTAL_ADD = "todayTotalAdd";
    public final static String TODAY_TOTAL_ADD_TIME = "todayTotalAddTime";
    public final static String CREATE_TIME = "createTime";

    public final static String COMMENT_SHOW_DATE = "comment_show_date";
    public final static String COMMENT_CLICK = "comment_click";

    public final static String IS_SIGN_YESTERDAY_GUIDE = "isSignYesterdayGuide";
    public final static String HAVE_SHOW_TODO_GUIDE = "have_show_todo_guide";

    public final static String IS_FIRST_OPEN_731 = "is_first_open_731";
    public final static String HABIT_LIST = "widget_habit_list";

    public final static String SOUND_OPEN = "sound_open";
    public final static String EXP_OPEN = "exp_open";
    public final static String ALI_RED_OPEN = "ali_red_open";
    public final static String ALI_RED = "ali_red";
    public final static String LAST_HABIT_LIST_CACHE = "last_habit_list_cache"; //最后的习惯列表缓存

    public final static String CURRENT_THEME = "current_theme";

    public final static String WIDGET_TYPE = "widget_type";
    public final static String WIDGET_TOP_COLOR = "widget_top_color";
    public final static String WIDGET_TOP_TEXT_ICON_COLOR = "widget_top_text_icon_color";
    public final static String WIDGET_TOP_ALPHA = "widget_top_alpha";
    public final static String WIDGET_BOTTOM_COLOR = "widget_bottom_color";
    public final static String WIDGET_BOTTOM_TEXT_COLOR = "widget_bottom_text_color";
    public final static String WIDGET_BOTTOM_ALPHA = "widget_bottom_alpha";
    public final static String SHOW_AGREEMENT = "show_agreement";
    //广告打开小时数
    public final static String AD_EXTEND_HOUR = "adExtendHour";

    /**
     * Reads Application.sContext, so the first instance() call must come after
     * Application.onCreate has assigned it.
     */
    private HabitSharedPre() {
        mAppPreference = Application.sContext.getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Rebinds to the same file name through the given context; the singleton object itself stays
     * the same.
     */
    public void init(Context ctx) {
        mAppPreference = ctx.getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The unlocked check avoids taking the monitor once the object exists, and the locked recheck
     * stops two racing threads from each building an instance.
     */
    public static HabitSharedPre instance() {
        if (sPreference == null) {
            synchronized (HabitSharedPre.class) {
                if (sPreference == null) {
                    sPreference = new HabitSharedPre();
                }
            }
        }
        return sPreference;
    }

    public String getString(String key) {
        return mAppPreference.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mAppPreference.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        mAppPreference.edit().putString(key, value).apply();
    }

    /**
     * Absent keys read as 0; the two-argument overload lets callers choose another default.
     */
    public int getInt(String key) {
        return mAppPreference.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mAppPreference.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        mAppPreference.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return mAppPreference.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        mAppPreference.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mAppPreference.getBoolean(key, false);
    }

    /**
     * Same as getBoolean, except that an absent key reads as true, for flags that start switched
     * on.
     */
    public boolean getBooleanDefTrue(String key) {
        return mAppPreference.getBoolean(key, true);
    }

    public void setBoolean(String key, boolean value) {
        mAppPreference.edit().putBoolean(key, value).apply();
    }

    /**
     * Items that themselves contain this sequence are split apart on read.
     */
    private static final String STR_DIVIDER = "^#"; //分隔符

    /**
     * A null list is ignored and leaves the stored value as it is. An empty list stores an empty
     * string, which getList reads back as null. For example, [a, b, c] is stored as a^#b^#c.
     */
    public void setList(String key, List<String> list) {
        if (list == null) return;
        StringBuilder result = new StringBuilder();
        // The divider goes only between items, so there is no trailing divider to strip on read.
        for (int i = 0; i < list.size(); i++) {
            result.append(list.get(i));
            if (i != list.size() - 1) {
                result.append(STR_DIVIDER);
            }
        }
        mAppPreference.edit().putString(key, result.toString()).apply();
    }

    /**
     * A missing or empty value gives null, not an empty list. The result comes from Arrays.asList,
     * so it is fixed-size. String.split drops trailing empty items, so [a, b, ""] stored as a^#b^#
     * reads back as [a, b].
     */
    public List<String> getList(String key) {
        String result = mAppPreference.getString(key, "");
        if (!TextUtils.isEmpty(result)) {
            // 分隔符含正则元字符，需按字面量拆分
            return Arrays.asList(result.split(Pattern.quote(STR_DIVIDER)));
        }
        return null;
    }

    public void logout() {
        // 0 is also what getInt returns for an absent key, so a logged-out user id looks the same
        // as one never set.
        setInt(HabitSharedPre.USER_ID, 0);
        // putString with null removes the key, so later getString calls return null or the
        // caller's default.
        setString(HabitSharedPre.USER_NAME, null);
        setString(HabitSharedPre.HEAD, null);
        setString(HabitSharedPre.TOKEN, null);
        setString(HabitSharedPre.PHONE, null);
        setBoolean(HabitSharedPre.IS_VIP, false);
        setLong(HabitSharedPre.VIP_DEAD_TIME, 0);
        setString(HabitSharedPre.LOCK_KEY, null);
        setString(HabitSharedPre.ALIPAY_ID, null);
        setInt(HabitSharedPre.EXP, 0);
        setInt(HabitSharedPre.TODAY_TOTAL_ADD, 0);
        setLong(HabitSharedPre.TODAY_TOTAL_ADD_TIME, 0);
        setInt(HabitSharedPre.LEVEL, 0);
        setString(HabitSharedPre.LAST_HABIT_LIST_CACHE, null);

    }

    public final static String GOODS_EX_ADDRESS = "goods_ex_address";
    public final static String GOODS_EX_MAIL = "goods_ex_mail";
    public final static String GOODS_EX_NAME = "goods_ex_name";
    public final static String GOODS_EX_PHONE = "goods_ex_phone";

}
