/*
 * Shows one forum thread as a web page: onCreate builds the URL by appending the "tid" extra to
 * ConstantCode.SHARE_BASE_URL and loads it in a WebView with JavaScript on, with the header titled
 * by "subject" or by a fixed string when that is empty. The header's back button and the system
 * back key both end in onBackPressed, which may open ForumActivity before finishing.
 */
package com.brilemex.child.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.R;

/**
 * 帖子详情：论坛里一个帖子（"tid"，版块 "fid"）的网页，标题为 "subject"。
 * With "key_thread_detail_back_to_forum" the back button leads on to the forum.
 */
public class ForumDetailActivity extends NewBaseActivity {

    private static final String TAG = "childedu.ForumDetailActivity";

    private WebView mWebView;
    /**
     * Read once in onCreate; false when the extra is absent.
     */
    private boolean mIsBackToForum;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_forum_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subject = getIntent().getStringExtra("subject");
        if (Util.isNullOrNil(subject)) {
            setHeaderTitle(R.string.screens_forum_detail_title);
        } else {
            setHeaderTitle(subject);
        }
        mIsBackToForum = getIntent().getBooleanExtra("key_thread_detail_back_to_forum", false);
        mWebView = (WebView) findViewById(R.id.forum_detail_wv);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages that the thread links to inside this WebView rather
        // than handing them to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        // A missing "tid" becomes "" through nullAsNil, so the URL ends with no id instead of the
        // text "null" that Java string concatenation would add.
        String url = ConstantCode.SHARE_BASE_URL + Util.nullAsNil(getIntent().getStringExtra("tid"));
        Log.i(TAG, "thread %s of forum %s", getIntent().getStringExtra("tid"), getIntent().getStringExtra("fid"));
        mWebView.loadUrl(url);
    }

    @Override
    public void goBack(View view) {
        // Routed through onBackPressed so the header button and the hardware back key behave the
        // same.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mIsBackToForum) {
            // ForumActivity is started before finish(), so the user lands on the forum rather than
            // on the screen beneath this one.
            startActivity(new Intent(this, ForumActivity.class));
        }
        finish();
    }
}
