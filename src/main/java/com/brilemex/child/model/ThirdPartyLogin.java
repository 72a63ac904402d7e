/*
 * Placeholder for third-party login. The platform fields hold the SHARE_MEDIA constants that
 * callers pass back in, the setup and activity-result hooks do nothing, and loginComplete only
 * logs and shows a toast.
 */
package com.brilemex.child.model;

import android.content.Context;
import android.content.Intent;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 第三方登录的替身：应用里没有第三方登录 SDK，登录时只提示不可用，不会回调。
 */
public class ThirdPartyLogin {

    private static final String TAG = "childedu.ThirdPartyLogin";

    public SHARE_MEDIA sina = SHARE_MEDIA.SINA;
    public SHARE_MEDIA weixin = SHARE_MEDIA.WEIXIN;
    public SHARE_MEDIA qq = SHARE_MEDIA.QQ;

    private Context mContext;

    public ThirdPartyLogin(Context context) {
        mContext = context;
    }

    /** 新浪平台不需要设置 */
    public void SinaSet() {
    }

    /** 微信平台不需要设置 */
    public void WeiXinSet() {
    }

    /**
     * The callback is never invoked, so neither firstLogin nor goHomePage is reached from here;
     * the caller gets only the toast.
     */
    public void loginComplete(SHARE_MEDIA platform, UmThirdPartyCallback callback) {
        Log.i(TAG, "loginComplete %s", platform);
        Utilities.showShortToast(mContext, "暂不支持第三方登录");
    }

    /** 没有第三方授权界面，这里没有要处理的结果 */
    public void SsoActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
