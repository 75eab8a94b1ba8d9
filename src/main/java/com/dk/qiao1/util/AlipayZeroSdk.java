/*
 * Detects whether the Alipay client is installed and opens it on a QR-code payment page through
 * its alipayqr URL scheme. Both methods report failure as false instead of throwing.
 */
package com.dk.qiao1.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URLEncoder;

/**
 * 打开支付宝客户端扫码页（红包码）
 */
public class AlipayZeroSdk {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            // Looking up the package is enough to check: a missing app throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * code 为收款码或红包码，也可直接传 https://qr.alipay.com/ 开头的地址
     */
    public static boolean startAlipayClient(Activity activity, String code) {
        try {
            String url = code.startsWith("http") ? code : "https://qr.alipay.com/" + code;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + URLEncoder.encode(url, "UTF-8")));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
