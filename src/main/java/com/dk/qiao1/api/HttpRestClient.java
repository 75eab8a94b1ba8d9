/*
 * Sends AbsApi requests through one shared asynchronous HTTP client and routes each outcome to an
 * OnApiListener. api() picks GET or POST from the AbsApi. Form POSTs get common app fields added,
 * while JSON POSTs send getParamsJson as the body. A successful reply is parsed by the api's
 * getParser, and the parser's status, not the HTTP code, decides between Success and Failed.
 * Transport failures go to Failed with a fixed Chinese message.
 */
package com.dk.qiao1.api;

import android.content.Context;

import com.dk.qiao1.Application;
import com.dk.qiao1.R;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HttpRestClient {
    /**
     * The base URL can be overridden with the habit.base.url system property, which is read once
     * when the class loads.
     */
    private static final String BASE_URL = System.getProperty("habit.base.url", "https://api.habit-service.example/");
    private static AsyncHttpClient client = new AsyncHttpClient() {
        // loopj hands every request the one shared HttpContext, where parallel requests overwrite
        // each other's connection ("Connection has been shut down"); each gets a child context.
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext shared, HttpUriRequest r,
                                                       String type, ResponseHandlerInterface h, Context context) {
            // A BasicHttpContext whose parent is the shared context still finds attributes set on
            // the shared context, while each request's own writes stay in its child.
            return super.newAsyncHttpRequest(c, new BasicHttpContext(shared), r, type, h, context);
        }
    };

    public static void initClient() {
        // Headers added here go on every later request from the shared client, so this must run
        // before the first call that needs the header.
        client.addHeader("authorization", "YOUR_AUTHORIZATION");
    }

    public static void api(final AbsApi api, final OnApiListener l) {
        // A null api is dropped silently: nothing is sent and the listener is never called. The
        // same happens when getHttpType returns null.
        if (api == null)
            return;

        if (api.getHttpType() == HttpType.GET) {
            apiGet(api, l);
        } else if (api.getHttpType() == HttpType.POST) {
            apiPost(api, l);
        }
    }

    private static void apiPost(final AbsApi api, final OnApiListener l) {
        // JSON posts skip the common fields added below; only getParamsJson is sent.
        if (api.isJsonPost()) {
            postJson(api.getKeyUrl(), api.getParamsJson(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    handSuccess(api, l, statusCode, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    handFailure(api, l, statusCode);
                }
            });
        } else {
            // The common fields need the application context and are skipped without it; they are
            // added directly to the object that getParams returned.
            RequestParams p = api.getParams();
            // 附加公共参数
            if (Application.sContext != null && p != null) {
                p.add("versionCode", "" + Util.getVersionCode(Application.sContext));
                p.add("tdChannelCode", "" + Util.getAppMetaData(Application.sContext, "TD_CHANNEL_ID"));
                p.add("umChannelCode", "" + Util.getAppMetaData(Application.sContext, "UMENG_CHANNEL"));
                p.add("packageName", "" + Application.sContext.getPackageName());
                p.add("appName", "" + Application.sContext.getString(R.string.app_name));
            }
            post(api.getKeyUrl(), p, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    handSuccess(api, l, statusCode, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    handFailure(api, l, statusCode);
                }
            });
        }
    }

    /**
     * GET requests carry only the api's own params, without the common fields that form POSTs get.
     */
    private static void apiGet(final AbsApi api, final OnApiListener l) {
        get(api.getKeyUrl(), api.getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                handSuccess(api, l, statusCode, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                handFailure(api, l, statusCode);
            }
        });
    }

    private static void handSuccess(final AbsApi api, OnApiListener l,
                                    int statusCode, byte[] responseBody) {
        // The body is decoded with the platform default charset.
        String response = new String(responseBody);
        LogHelper.i(HttpRestClient.class, api.getKeyUrl() + " statusCode = "
                + statusCode + ", response = " + response);
        ApiParser parser = api.getParser();
        Object data = parser.parse(response);
        // A 2xx reply can still be reported as Failed: getRet, read after parse, decides the
        // outcome, and getMessage supplies the text.
        boolean ret = parser.getRet();
        if (ret) {
            LogHelper.i(HttpRestClient.class, "Success "
                    + api.getKeyUrl() + " ret = " + ret);
            if (l != null)
                l.Success(api.getKeyUrl(), data);
        } else {
            String message = parser.getMessage();
            LogHelper.i(HttpRestClient.class, "Failure "
                    + api.getKeyUrl() + " msg = " + message);
            if (l != null)
                l.Failed(api.getKeyUrl(), message);
        }
        // release runs only after the listener callback has returned.
        parser.release();
    }

    private static void handFailure(
            final AbsApi api,
            OnApiListener l, int statusCode) {
        LogHelper.e(HttpRestClient.class, "Failure statusCode = " + statusCode);
        if (l != null) {
            String msg = "请求错误";
            // A status of 0 means no HTTP status arrived, as when the connection itself fails, and
            // it gets the network-error message; any other status gets the generic request-error
            // text.
            if (statusCode == 0) {
                msg = "网络错误，请检查网络后重试";
            }
            l.Failed(api.getKeyUrl(), msg);
        }
    }

    public static void get(String url, RequestParams params,
                           AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
        // The URL is logged after the request is queued, not after it completes.
        LogHelper.i(HttpRestClient.class, getAbsoluteUrl(url));
    }

    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);

        LogHelper.i(HttpRestClient.class, getAbsoluteUrl(url));
    }

    private static void postJson(String url, JSONObject jo, AsyncHttpResponseHandler responseHandler) {
        ByteArrayEntity entity = null;
        try {
            // Every Java runtime supports UTF-8, so this catch is not expected to run. jo must be
            // non-null here; the APIs shown return false from isJsonPost and so never take this
            // path.
            entity = new ByteArrayEntity(jo.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        client.post(Application.sContext, getAbsoluteUrl(url), entity, "application/json", responseHandler);
    }


    private static String getAbsoluteUrl(String relativeUrl) {
        // This is plain concatenation, so a key URL such as habit/user goes directly after the
        // default base's trailing slash and must not start with its own slash.
        return BASE_URL + relativeUrl;
    }
}
