package com.brilemex.child.http;

import android.content.Context;

import com.brilemex.child.sdk.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's one android-async-http client. Its Apache client does not read the JVM's
 * http.proxyHost/http.proxyPort by itself, so the client is handed the same setting whenever
 * those properties are set.
 */
public class AsyncHttpClientUsage {

    public static final String TAG = "childedu.AsyncHttpClientUsage";

    private static AsyncHttpClient mClient;
    private static String mProxy;

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        getClient().get(url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        getClient().post(url, params, responseHandler);
    }

    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        getClient().cancelRequests(context, mayInterruptIfRunning);
    }

    /** drops the client, with its cookies and connections; the next request makes a new one */
    public static synchronized void reSetAsyncHttpClient() {
        mClient = null;
        mProxy = null;
    }

    private static synchronized AsyncHttpClient getClient() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort", "80");
        String proxy = host == null || host.isEmpty() ? null : host + ":" + port;
        if (mClient == null || (proxy == null ? mProxy != null : !proxy.equals(mProxy))) {
            mClient = new AsyncHttpClient();
            // the URLs come encoded (Utilities.getUrlParams): a second encoding would read "%23" as "#"
            mClient.setURLEncodingEnabled(false);
            if (proxy != null) {
                Log.i(TAG, "proxy %s", proxy);
                mClient.setProxy(host, Integer.parseInt(port));
            }
            mProxy = proxy;
        }
        return mClient;
    }
}
