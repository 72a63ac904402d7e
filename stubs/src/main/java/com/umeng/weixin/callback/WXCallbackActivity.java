/*
 * Stand-in for the umeng share SDK's com.umeng.weixin.callback.WXCallbackActivity (umeng is not
 * served by any registry): the activity that the WeChat app returns to after a share or sign-in.
 * Nothing is sent to WeChat from this build, so it has nothing to hand on and closes at once.
 */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    private static final String TAG = "WXCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
