/*
 * Stand-in for the umeng SDK's com.umeng.commonsdk.UMConfigure (umeng is not served by any
 * registry; its services are not reached from this build). Keeps the settings it is given; no
 * umeng service is contacted.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean sLogEnabled;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        if (sLogEnabled) {
            Log.i(TAG, "init, device type " + deviceType + " (no umeng service in this build)");
        }
    }
}
