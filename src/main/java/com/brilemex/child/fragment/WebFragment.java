/*
 * Shows one web address inside the fragment. setUrl only stores the address; init builds the
 * WebView on its first run and loads the stored address on every run, so the holder calls init
 * again after setting a new address.
 */
package com.brilemex.child.fragment;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

/**
 * 网页页签：在页面内显示一个网址。The holder sets the address with setUrl; init() loads it,
 * both when the view has just been made and when the holder calls it after a new address.
 */
public class WebFragment extends BaseFragment {

    private static final String TAG = "childedu.WebFragment";

    private String mUrl;
    private WebView mWebView;

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_web;
    }

    @Override
    public void init() {
        // The holder may call init before onCreateView; without a root view there is nothing to
        // load into.
        if (mRootView == null) {
            return;
        }
        // The WebView is looked up and set up on the first call only; later calls just load.
        if (mWebView == null) {
            mWebView = (WebView) mRootView.findViewById(R.id.fragment_web_wv);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
        // An empty address loads nothing, so the page already shown stays.
        if (!Util.isNullOrNil(mUrl)) {
            Log.i(TAG, "load %s", mUrl);
            mWebView.loadUrl(mUrl);
        }
    }
}
