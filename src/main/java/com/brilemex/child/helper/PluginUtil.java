package com.brilemex.child.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brilemex.child.sdk.Log;
import com.umeng.analytics.MobclickAgent;

/**
 * Starts screens by package and class name (the kindergarten and the child-education builds name
 * each other's screens so), and records usage events.
 */
public class PluginUtil {

    private static final String TAG = "childedu.PluginUtil";

    /** Starts the screen activityName of packageName with the intent's extras. */
    public static void startActivity(Context context, Intent intent, String packageName, String activityName) {
        intent.setClassName(packageName, activityName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts the screen activityName of packageName for a result. */
    public static void startActivityForResultToLib(Activity activity, Intent intent, int requestCode,
                                                   String packageName, String activityName) {
        intent.setClassName(packageName, activityName);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Records a usage event (a tap on a function) with the analytics agent. */
    public static void mobclickAgentEvent(Context context, String eventId) {
        Log.i(TAG, "event %s", eventId);
        MobclickAgent.onEvent(context, eventId);
    }
}
