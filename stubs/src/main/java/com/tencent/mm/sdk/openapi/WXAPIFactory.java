/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (that SDK is not
 * served by any registry). The handle it makes answers as on a device without the WeChat app:
 * registering fails and no request is handed on, so a payment is never made (the order stays
 * unpaid on the server).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id + ": WeChat is not installed");
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.i(TAG, "sendReq (pay " + req.prepayId + "): WeChat is not installed");
                return false;
            }
        };
    }
}
