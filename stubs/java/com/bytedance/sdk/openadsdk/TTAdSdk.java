// Stand-in for the Pangle ad SDK (not served): no ad is ever had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init " + config.appId + ": ads are not had here");
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
