/*
 * Stand-in for the umeng SDK's com.umeng.analytics.MobclickAgent (umeng is not served by any
 * registry): an event is only written to the log; no analytics service is contacted.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
