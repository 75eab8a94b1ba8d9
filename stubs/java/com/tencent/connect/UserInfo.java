// Stand-in for the QQ SDK user info request (not served): answers the nickname and the picture address
// of the QQ account the token holds. The picture is on the app backend's file host (system property
// habit.files.url), the only picture host here.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * No network request here; the QQ SDK fetches this profile from Tencent.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
            answer.put("figureurl_qq_2", System.getProperty("habit.files.url", "http://files.example/") + "head_qq.png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }
}
