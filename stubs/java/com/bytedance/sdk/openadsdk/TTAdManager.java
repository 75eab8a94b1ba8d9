// Stand-in for the Pangle ad manager (not served): hands out loaders that never have an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    public void requestPermissionIfNecessary(Context context) {
        // nothing to ask for: no ads are loaded
    }
}
