/*
 * Application subclass that, on process start, stores itself as a static context and then sets up
 * analytics, the saved theme, shared parameters, the HTTP client and the WeChat and QQ SDKs in a
 * fixed sequence. The sequence matters because HabitSharedPre's private constructor reads
 * sContext, so sContext is assigned before the theme lookup. The public static fields hold state
 * shared across the app with no synchronization. getThemeStyle turns a stored theme index into a
 * style resource id.
 */
package com.dk.qiao1;

import android.content.Context;
import android.graphics.Typeface;
import android.os.StrictMode;

import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.model.Goods;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.model.SignDiary;
import com.dk.qiao1.model.User;
import com.dk.qiao1.util.Util;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.UMConfigure;

public class Application extends android.app.Application {

    public static boolean DEBUG;
    public static int currentTheme;

    //友盟AppKey
    public static String UM_APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * Assigned first in onCreate; HabitSharedPre.instance() needs it to be non-null.
     */
    public static Context sContext;
    public static Typeface fontFace;
    public static Habit tempHabit;
    public static User tempUser;
    public static SignDiary tempSignDiary;
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static IWXAPI api;
    public static Tencent mTencent;
    public static Goods tempGoods;
    public static Habit tempDepositHabit;

    public static boolean tempNeedRefreshList;
    public static boolean tempNeedRefreshDiary;
    public static boolean tempNeedRefreshUser;
    public static boolean tempNeedRefreshUserHead;
    public static boolean tempNeedRefreshDetail;


    public static int syncTotal = 0;
    public static String tempSoupTitle;
    public static String tempSoupUrl;

    public static boolean WechatPayRequest;
    public static String WechatLoginCode = "";

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;

        //TalkingData 统计
        try {
            // Analytics setup is wrapped so that an exception there only prints a trace and
            // startup goes on.
            TCAgent.LOG_ON = false;
            //初始化TalkingData SDK
            TCAgent.init(this);
            //设置错误日志上报
            TCAgent.setReportUncaughtExceptions(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        //初始化友盟SDK
        UMConfigure.init(this, UM_APP_KEY, Util.getAppMetaData(this, "UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, "");

        // A missing theme key reads as 0, which maps to the default AppTheme.
        this.currentTheme = getThemeStyle(HabitSharedPre.instance().getInt(HabitSharedPre.CURRENT_THEME));
        Util.initParameters(this);
        HttpRestClient.initClient();

        //微信注册
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        api.registerApp(WECHAT_APP_ID);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

        ManisManager.instance().sdkInit(this);

        initPhotoError();
    }

    /**
     * Maps the saved index to a style. For example, 3 gives AppThemeBlue, and any value outside 0
     * to 6 falls back to AppTheme, the same as 0.
     */
    public static int getThemeStyle(int current) {
        switch (current) {
            case 0:
                return R.style.AppTheme;
            case 1:
                return R.style.AppThemeRed;
            case 2:
                return R.style.AppThemeOrange;
            case 3:
                return R.style.AppThemeBlue;
            case 4:
                return R.style.AppThemeYellow;
            case 5:
                return R.style.AppThemePink;
            case 6:
                return R.style.AppThemeWeChat;
            default:
                return R.style.AppTheme;
        }
    }


    /**
     * 处理7.0以上版本使用intent传递file类型的uri
     */
    private void initPhotoError() {
        // Installs a VM policy from a fresh builder; any exception is printed rather than stopping
        // onCreate.
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


}
