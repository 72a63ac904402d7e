package com.zennotra.kindergarten.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilemex.child.sdk.Log;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment: WeChat starts this screen (by its name in the wxapi package) after
 * a pay request; the result code goes to the web page that waits on it (WebViewActivity's
 * "action_wx_pay_resp", 0 when paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "childedu.WXPayEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Constants.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "pay answer %d %s", resp.errCode, resp.errStr);
        Intent intent = new Intent("action_wx_pay_resp");
        intent.putExtra("action_wx_pay_resp", resp.errCode);
        sendBroadcast(intent);
    }
}
