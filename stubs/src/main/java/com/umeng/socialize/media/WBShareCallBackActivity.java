/*
 * Stand-in for the umeng share SDK's com.umeng.socialize.media.WBShareCallBackActivity (umeng is
 * not served by any registry): the activity that the Weibo app returns to after a share. No share
 * to Weibo is made from this build, so it has nothing to hand on and closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    private static final String TAG = "WBShareCallBackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
