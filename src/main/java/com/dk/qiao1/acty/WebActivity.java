package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.FontTextView;

public class WebActivity extends Activity {
    private WebView webView;
    private FontTextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_web);
        Util.setStatusBarColor(this, R.color.grey_6);

        webView = (WebView) findViewById(R.id.webview);
        titleText = (FontTextView) findViewById(R.id.title);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no URL there is nothing to load, and the return skips the rest of setup after
        // finish().
        if (Application.tempSoupUrl == null) {
            finish();
            return;
        }
        titleText.setText(Application.tempSoupTitle);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The later setCacheMode call overrides the earlier one, so pages load with LOAD_DEFAULT
        // caching.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //开启混合模式加载
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // If starting the intent throws, for example when no app handles the scheme,
                // returning false lets the WebView try the URL itself. Every other URL is loaded
                // into this view, and true is returned.
                try {
                    if (url.startsWith("hwfastapp://")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }
                LogHelper.i(WebActivity.class, "shouldOverrideUrlLoading " + url);
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only calls super, so the header keeps the title taken from Application rather
                // than the page title.
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(Application.tempSoupUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
