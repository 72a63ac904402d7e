/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (that SDK is not served by
 * any registry): the app's handle to the WeChat app, made by WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
    /** Registers the app id with WeChat; false when WeChat cannot take it. */
    boolean registerApp(String appId);

    /** Hands a request to WeChat; false when it was not handed on. */
    boolean sendReq(PayReq req);

    /** Hands WeChat's answer in intent (the callback screen's) to handler; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
