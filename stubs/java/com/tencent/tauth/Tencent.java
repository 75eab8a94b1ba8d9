// Stand-in for the QQ sign-in SDK (not served). It plays the QQ app's part: login answers the listener at
// once with the openid of this phone's QQ account (made from the device id), an access token and its
// lifetime, as the QQ app does after the user agrees.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Build;
import android.text.TextUtils;

import com.dk.qiao1.util.Util;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        String device = Util.getDeviceId(activity) + Build.FINGERPRINT;
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString()
                    .replace("-", "").toUpperCase());
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    // No QQ screen is ever started: login answers directly, so there is no result to handle.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    // Ends the session: clears the openid and the access token.
    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token.getAccessToken()) && !TextUtils.isEmpty(token.getOpenId());
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    /**
     * expiresIn is ignored, so a session here never lapses; the QQ SDK keeps the expiry and
     * isSessionValid checks it.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }
}
