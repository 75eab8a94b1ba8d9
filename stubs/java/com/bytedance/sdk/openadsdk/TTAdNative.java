// Stand-in for the Pangle ad loader (not served): every load reports onError on the main looper.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    private static final int NO_AD = 20001;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /**
     * The timeout is ignored and nothing is requested: onError is posted to the main looper, so
     * onSplashAdLoad and onTimeout never run, unlike in Pangle's SDK.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        final String msg = noAd(slot);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, msg);
            }
        });
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        postError(slot, listener);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        postError(slot, listener);
    }

    private void postError(AdSlot slot, final NativeExpressAdListener listener) {
        final String msg = noAd(slot);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, msg);
            }
        });
    }

    private String noAd(AdSlot slot) {
        return "no ad here for " + slot.codeId;
    }
}
