/*
 * Stand-in for the umeng share SDK's com.umeng.socialize.UMShareAPI (umeng is not served by any
 * registry, and no share platform is reached from this build). The screens hand it their activity
 * results and state; with no share in progress there is nothing to answer.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UMShareAPI {

    private static final String TAG = "UMShareAPI";

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
