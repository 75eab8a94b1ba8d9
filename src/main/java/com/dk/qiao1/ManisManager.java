/*
 * Wraps the TTAdSdk advertising library in one shared object that initializes the SDK and loads
 * three kinds of ads: a splash ad placed into a caller-supplied container, an interaction ad shown
 * over an Activity, and a banner ad placed into another container. sdkInit must run first, because
 * every load method gets the ad manager through getTTAdManager, which throws until initialization
 * has set the static flag. shouldShowAd decides from values kept in HabitSharedPre whether ads
 * should appear, but the load methods do not consult it themselves. The splash loader reports back
 * through OnAdListener so the caller can move on, while the two express loaders keep their loaded
 * ad in mTTAd, which destroy releases.
 */
package com.dk.qiao1;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;

import java.util.Date;
import java.util.List;

/**
 * Holds the native loader and the last loaded express ad between a load call and its asynchronous
 * callbacks, so destroy only reaches ads loaded through the same object that instance() returns.
 */
public class ManisManager {
    /**
     * Replaced by a fresh loader bound to the given Context on every load call; only the most
     * recent one is kept.
     */
    private TTAdNative mTTAdNative;
    /**
     * Set by both express loaders to the first ad of a successful load; null until one succeeds.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Identifiers passed to the SDK: the app id at initialization and one ad slot code for each ad
     * type.
     */
    private static final String appId = "YOUR_APP_ID";
    private static final String splashCodeId = "YOUR_SPLASH_CODE_ID";
    private static final String bannerCodeId = "YOUR_BANNER_CODE_ID";
    private static final String cpCodeId = "YOUR_INTERACTION_CODE_ID";
    /**
     * Passed as the timeout argument of the splash request; when it elapses the SDK calls
     * onTimeout, which lets the caller continue.
     */
    private static final int AD_TIME_OUT = 3500;
    /**
     * Static, so it is shared by every instance; set only by sdkInit and checked only by
     * getTTAdManager.
     */
    private static boolean sInit;
    /**
     * Shared by the download listeners of both express loaders, so after the first active-download
     * callback from either one, later ones are not logged again for this object.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * volatile so a thread that reads a non-null reference in instance() also sees the fully
     * constructed object.
     */
    private static volatile ManisManager sInstance = null;

    /**
     * Callback for the splash flow; onNext fires when the caller should leave the splash, which
     * happens on load error, timeout, failure to attach the view, skip, or the end of the
     * countdown.
     */
    public interface OnAdListener {
        void onNext();
    }

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static ManisManager instance() {
        if (null == sInstance) {
            synchronized (ManisManager.class) {
                // Second check inside the lock: two threads can both pass the outer check, and
                // only the first to acquire the lock creates the object.
                if (null == sInstance) {
                    sInstance = new ManisManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Guards every SDK use; calling any load method before sdkInit ends in this RuntimeException
     * instead of reaching an uninitialized SDK.
     */
    private static TTAdManager getTTAdManager(){
        if(!sInit){
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Must run once, with the Application, before any ad is loaded; the app name shown by the SDK
     * comes from the string resource app_name.
     */
    void sdkInit(Application application) {
        TTAdSdk.init(application,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                        .appName(application.getString(R.string.app_name))
                        .titleBarTheme(1)
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(false) //关闭sdk调试日志
                        .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                        .supportMultiProcess(true)//是否支持多进程
                        .build());
        // The flag has to be set before the next line, since getTTAdManager throws while it is
        // false.
        sInit = true;
        // Asks the SDK to request any permissions it needs, using the Application as the context.
        getTTAdManager().requestPermissionIfNecessary(application);
    }
    /**
     * 是否需要显示广告
     **/
    public boolean shouldShowAd() {
        // Five stored values feed the decision; for a missing key the result is whatever default
        // HabitSharedPre returns.
        int userId = HabitSharedPre.instance().getInt("userId");
        boolean isVip = HabitSharedPre.instance().getBoolean("isVip");
        boolean depositAfterAdd = HabitSharedPre.instance().getBooleanDefTrue("depositAfterAdd");
        int adExtendHour = HabitSharedPre.instance().getInt("adExtendHour");
        long createTime = HabitSharedPre.instance().getLong("createTime");
        // Hours since createTime, truncated by integer division: 7,200,000 ms elapsed gives 2, and
        // 7,199,999 ms gives 1.
        long createHour = (new Date().getTime() - createTime) / (1000 * 3600);
        // All four parts must hold: the user id passes the id test, the user is not VIP,
        // depositAfterAdd is true, and the account age strictly exceeds adExtendHour. For example
        // userId 400000, isVip false, depositAfterAdd true and adExtendHour 24 show ads at
        // createHour 25 but not at 24, and userId 390000 itself fails the id test.
        boolean shouldShow = (userId > 390000 || userId == 96) && !isVip && depositAfterAdd && createHour > adExtendHour;
        // Logs the negation of depositAfterAdd, so that logged flag is true exactly when
        // depositAfterAdd alone blocks ads.
        LogHelper.i(ManisManager.class, "ManisManager shouldShowAd createTime=" + createTime + " userId=" + userId + " 审核模式=" + !depositAfterAdd + " 已注册小时=" + createHour);

        LogHelper.i(ManisManager.class, "ManisManager shouldShowAd " + (shouldShow));
        return shouldShow;
    }

    /**
     * 加载开屏广告并放入容器,加载失败、超时、跳过或倒计时结束时回调onNext
     */
    public void loadSplashAd(final Context context, final FrameLayout mContainer, final OnAdListener onAdListener) {
        //创建TTAdNative对象
        mTTAdNative = getTTAdManager().createAdNative(context);
        //构建广告请求参数AdSlot

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(splashCodeId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(Global.windowsWidth, Global.windowsHeight)
                .build();
        {
            // This block only logs the screen size already passed to setImageAcceptedSize; the
            // locals are not used anywhere else.
            int full_width = Global.windowsWidth;
            int full_height = Global.windowsHeight;
            LogHelper.i(ManisManager.class, "ManisManager " + full_width + " " + full_height);
        }
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                LogHelper.e(ManisManager.class,"ManisManager onError " + message);
                // Error and timeout both hand control back, so the caller is not left waiting on a
                // splash that never arrives.
                if (onAdListener != null) {
                    onAdListener.onNext();
                }
            }

            @Override
            public void onTimeout() {
                LogHelper.d(ManisManager.class,"ManisManager onTimeout 开屏广告加载超时");
                if (onAdListener != null) {
                    onAdListener.onNext();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                LogHelper.i(ManisManager.class,"ManisManager 开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View splashView = ad.getSplashView();
                // The view is attached only if it exists, a container was given and the Activity
                // is not finishing; when the cast is reached, context must be an Activity or it
                // throws ClassCastException. In every other case onNext is called at once.
                if (splashView != null && mContainer != null && !((Activity) context).isFinishing()) {
                    mContainer.setVisibility(View.VISIBLE);
                    //把SplashView添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                    mContainer.removeAllViews();
                    // Clearing the container before adding makes sure it holds only this splash
                    // view, even if an earlier view was left in it.
                    mContainer.addView(splashView);
                } else {
                    if (onAdListener != null) {
                        onAdListener.onNext();
                    }
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogHelper.i(ManisManager.class,"ManisManager onAdClicked 开屏广告点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogHelper.i(ManisManager.class,"ManisManager onAdShow 开屏广告展示");
                    }

                    // Skip and countdown end are the normal exits of a splash that was shown, and
                    // both hand control back through onNext.
                    @Override
                    public void onAdSkip() {
                        LogHelper.i(ManisManager.class,"ManisManager onAdSkip 开屏广告跳过");
                        if (onAdListener != null) {
                            onAdListener.onNext();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        LogHelper.i(ManisManager.class,"ManisManager onAdTimeOver 开屏广告倒计时结束");
                        if (onAdListener != null) {
                            onAdListener.onNext();
                        }
                    }
                });
                // A download listener is attached only for ads whose interaction type is 4; ads of
                // other types get none.
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Per-listener flag, so each splash ad logs its first active-download
                        // callback once, independently of mHasShowDownloadActive.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                LogHelper.i(ManisManager.class,"ManisManager onDownloadActive 下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadPaused 下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadFailed 下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadFinished 下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onInstalled 已安装...");
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }

    /**
     * Requests an interaction express ad and shows it over the Activity once rendering succeeds;
     * nothing is displayed if the request fails or returns no ads. context must be an Activity,
     * because it is cast both for the dislike callback and for showing the ad.
     */
    public void loadInteractionExpressAd(final Context context) {

        mTTAdNative = getTTAdManager().createAdNative(context);

        // The template view size and the image size are both 300 by 300, the former in dp as the
        // inline note says.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(cpCodeId)
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(300, 300) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(300, 300)
                .build();

        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogHelper.e(ManisManager.class,"ManisManager onError " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list ends the flow without any log; only onError reports a
                // failed request.
                if (ads == null) {
                    return;
                }
                if (ads.size() == 0) {
                    return;
                }
                // Up to three ads are requested, but only the first one is used. mTTAd is
                // overwritten, so destroy() releases only the ad loaded most recently by either
                // method; this ad's own callbacks use ad.
                final TTNativeExpressAd ad = ads.get(0);
                mTTAd = ad;
                // The listeners are attached before render() is called at the end, so the render
                // result reaches them.
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        LogHelper.i(ManisManager.class,"ManisManager onAdDismiss 广告关闭");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        LogHelper.i(ManisManager.class,"ManisManager onAdClicked 广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogHelper.i(ManisManager.class,"ManisManager onAdShow 广告展示");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogHelper.i(ManisManager.class,"ManisManager onRenderFail " + msg + " code:" + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogHelper.i(ManisManager.class,"ManisManager onRenderSuccess 渲染成功");
                        // Showing happens only here, after a successful render; onRenderFail just
                        // logs, so a failed render shows nothing.
                        ad.showInteractionExpressAd((Activity) context);
                    }
                });
                // Picking a dislike reason shows a thank-you toast through showToast, while cancel
                // and refuse only log.
                mTTAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {

                        showToast(context, "\t\t\t\t\t\t\t感谢您的反馈!\t\t\t\t\t\t\n我们将为您带来更优质的广告体验");
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(ManisManager.class,"ManisManager onCancel 点击取消");
                    }

                    @Override
                    public void onRefuse() {
                        LogHelper.i(ManisManager.class,"ManisManager onRefuse 您已成功提交反馈，请勿重复提交哦！");
                    }
                });
                // As in the splash flow, a download listener is added only for interaction type 4.
                if (mTTAd.getInteractionType() == 4) {
                    mTTAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogHelper.i(ManisManager.class,"ManisManager 点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // Guarded by the shared field, so this logs at most once per
                            // ManisManager object across both express loaders combined.
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                                LogHelper.i(ManisManager.class,"ManisManager onDownloadActive 下载中，点击暂停");
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadPaused 下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadFailed 下载失败，点击重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadFinished 点击安装");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onInstalled 安装完成，点击图片打开");
                        }
                    });
                }
                //调用render开始渲染广告
                mTTAd.render();
            }
        });
    }

    /**
     * Loads a banner express ad into mExpressContainer, clearing the container first and again on
     * error, so it stays empty unless a rendered ad is placed in it.
     */
    public void loadExpressAd(final Context context, final FrameLayout mExpressContainer) {
        mTTAdNative = getTTAdManager().createAdNative(context);
        mExpressContainer.removeAllViews();
        // The accepted width is Global.windowsWidth and the height is given as 0; up to three ads
        // are requested, but only the first is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerCodeId)
                .setSupportDeepLink(true)
                .setAdCount(3) //请求广告数量
                .setExpressViewAcceptedSize(Global.windowsWidth, 0)//期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogHelper.i(ManisManager.class,"ManisManager onError " + code + ", " + message);
                // On error the container is emptied once more, which also removes any view added
                // to it since the call started.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null) {
                    return;
                }
                if (ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // 30 * 1000 = 30000, the interval passed to the SDK for rotating the banner.
                mTTAd.setSlideIntervalTime(30 * 1000);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogHelper.i(ManisManager.class,"ManisManager onAdClicked 广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogHelper.i(ManisManager.class,"ManisManager onAdShow 广告展示");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogHelper.i(ManisManager.class,"ManisManager onRenderFail " + code + " " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogHelper.i(ManisManager.class,"ManisManager onRenderSuccess 渲染成功");
                        // Replacing the container contents with the rendered view keeps exactly
                        // one banner in it.
                        mExpressContainer.removeAllViews();
                        mExpressContainer.addView(view);

                    }
                });
                //dislike设置
                mTTAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {

                    @Override
                    public void onRefuse() {

                    }

                    @Override
                    public void onSelected(int position, String value) {
                        // After the user picks a reason the banner view is removed from the
                        // container, while refuse does nothing and cancel only logs; the ad object
                        // itself stays in mTTAd until destroy.
                        LogHelper.i(ManisManager.class,"ManisManager 点击 " + value);
                        //用户选择不喜欢原因后，移除广告展示
                        mExpressContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.i(ManisManager.class,"ManisManager onCancel 点击取消");
                    }
                });

                // Same type-4 download listener as the interaction ad, sharing the
                // mHasShowDownloadActive flag with it.
                if (mTTAd.getInteractionType() == 4) {
                    mTTAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogHelper.i(ManisManager.class,"ManisManager 点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                                LogHelper.i(ManisManager.class,"ManisManager onDownloadActive 下载中，点击暂停");
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadPaused 下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadFailed 下载失败，点击重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadFinished 点击安装");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogHelper.i(ManisManager.class,"ManisManager onDownloadFinished 安装完成，点击图片打开");
                        }
                    });
                }
                // Rendering starts only after all listeners are set; the banner view reaches the
                // container in onRenderSuccess.
                mTTAd.render();
            }
        });
    }

    /**
     * Thin wrapper so the dislike callback can show its text through ToastHelper.
     */
    private void showToast(Context context, String msg) {
        ToastHelper.show(context, msg);
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Only the express ad held in mTTAd is released; the splash ad is never stored here, and
        // calling this before any successful express load does nothing.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
