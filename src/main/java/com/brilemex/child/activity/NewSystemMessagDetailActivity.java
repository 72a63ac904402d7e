/*
 * Shows the detail page of a system notification in a WebView. onCreate reads the URL from the
 * "message_detail_url" extra before initView runs; otherwise detailUrl would still be null and
 * nothing would load. initView sets up DOM storage, a 16 MB app cache in the app cache directory,
 * JavaScript and pinch zoom without on-screen controls. It then appends query parameters to the
 * URL and loads it.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;

/**
 * 系统消息详情
 */
public class NewSystemMessagDetailActivity extends NewBaseActivity {

    private String detailUrl;

    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("通知详情");
        getIntenValue();
        initView();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_new_system_messag_detail;
    }

    private void initView(){
        mWebview = (WebView) findViewById(R.id.message_detail_wb);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setAppCacheMaxSize(1024*1024*16);
        mWebview.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setAppCacheEnabled(true);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebview.getSettings().setDisplayZoomControls(false);
        // A WebViewClient whose override defers to the default keeps link navigation inside this
        // WebView.
        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        //加载
        if (!Util.isNullOrNil(detailUrl)) {
            RegInfo mUserInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
            // Each step chooses between "?" and "&" by checking whether the URL ends in .php,
            // .html, .htm or "/"; only this first step also uses "?" when no "?" is present yet.
            // For example, "a.html" with uid U, token T and no kindergarten flag becomes
            // "a.html?notitle=1&uid=U&token=T&from=app&from=app&client_side=1", because every step
            // after the first sees a URL ending in a value.
            if (detailUrl.endsWith(".php") || detailUrl.endsWith(".html") || detailUrl.endsWith(".htm") || detailUrl.endsWith("/") || !detailUrl.contains("?")) {
                detailUrl = detailUrl + "?notitle=1";
            } else {
                detailUrl = detailUrl + "&notitle=1";
            }
            if (detailUrl.endsWith(".php") || detailUrl.endsWith(".html") || detailUrl.endsWith(".htm") || detailUrl.endsWith("/")) {
                // uid and token come from the member info saved in SharedPreferences and are
                // appended unencoded.
                detailUrl = detailUrl + "?uid=" + mUserInfo.uid + "&token=" + mUserInfo.token + "&from=app";
            } else {
                detailUrl = detailUrl + "&uid=" + mUserInfo.uid + "&token=" + mUserInfo.token + "&from=app";
            }

            if (detailUrl.endsWith(".php") || detailUrl.endsWith(".html") || detailUrl.endsWith(".htm") || detailUrl.endsWith("/")) {
                detailUrl = detailUrl + "?from=app";
            } else {
                detailUrl = detailUrl + "&from=app";
            }
            if (detailUrl.endsWith(".php") || detailUrl.endsWith(".html") || detailUrl.endsWith(".htm") || detailUrl.endsWith("/")) {
                // A client_side value of 2 marks the kindergarten variant of the app, and 1 marks
                // any other variant.
                if (Util.isKindergarten(this))
                    detailUrl = detailUrl + "?client_side=2";
                else
                    detailUrl = detailUrl + "?client_side=1";
            } else {
                if (Util.isKindergarten(this))
                    detailUrl = detailUrl + "&client_side=2";
                else
                    detailUrl = detailUrl + "&client_side=1";
            }
            mWebview.loadUrl(detailUrl);
        }
    }

    private void getIntenValue(){
        detailUrl = getIntent().getStringExtra("message_detail_url");
    }


}
