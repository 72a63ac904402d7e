/*
 * Placeholder for sharing. Every Share method ignores the title, content and image and passes only
 * a platform tag and the url to shareUnavailable, which logs them and shows a "not supported"
 * toast. SsoActivityResult does nothing, so nothing is sent anywhere.
 */
package com.brilemex.child.model;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;

/**
 * 分享到各平台的替身：应用里没有分享 SDK，分享时只提示不可用。
 */
public class ThirdPartyShare {

    private static final String TAG = "childedu.ThirdPartyShare";

    private Context mContext;

    public ThirdPartyShare(Context context) {
        mContext = context;
    }

    public void ShareWeiXin(String title, String content, String url, String img) {
        shareUnavailable("weixin", url);
    }

    public void ShareCircle(String title, String content, String url, String img) {
        shareUnavailable("weixin_circle", url);
    }

    public void ShareSina(String title, String content, String url, String img) {
        shareUnavailable("sina", url);
    }

    public void ShareTencent(String title, String content, String url, String img) {
        shareUnavailable("tencent", url);
    }

    public void ShareQzone(String title, String content, String url, String img) {
        shareUnavailable("qzone", url);
    }

    public void ShareQQ(String title, String content, String url, String img) {
        shareUnavailable("qq", url);
    }

    /** 没有第三方授权界面，这里没有要处理的结果 */
    public void SsoActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This is the single exit for all six share methods, so a change made here applies to every
     * platform; the platform string is used only in the log.
     */
    private void shareUnavailable(String platform, String url) {
        Log.i(TAG, "share to %s, url = %s", platform, url);
        Utilities.showShortToast(mContext, "暂不支持分享到该平台");
    }
}
