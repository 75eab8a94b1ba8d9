// Stand-in for the Qiniu upload SDK (not served): put stores the bytes under the key in a local folder and answers as the cloud would.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class UploadManager {
    // The folder that plays the cloud: <java.io.tmpdir>/qiniu-stub/<key>
    private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "qiniu-stub");

    public void put(byte[] data, final String key, String token, final UpCompletionHandler handler, UploadOptions options) {
        ResponseInfo info;
        JSONObject res = null;
        if (TextUtils.isEmpty(token)) {
            info = new ResponseInfo(401, "no upload token");
        } else {
            try {
                DIR.mkdirs();
                FileOutputStream out = new FileOutputStream(new File(DIR, key));
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                res = new JSONObject();
                res.put("key", key);
                // The hash is Arrays.hashCode of the bytes in hex, not the content etag that
                // Qiniu's service answers with.
                res.put("hash", Integer.toHexString(Arrays.hashCode(data)));
                info = new ResponseInfo(200, null);
            } catch (Exception e) {
                info = new ResponseInfo(-1, e.toString());
            }
        }
        final ResponseInfo finalInfo = info;
        final JSONObject finalRes = res;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, finalInfo, finalRes);
            }
        });
    }
}
