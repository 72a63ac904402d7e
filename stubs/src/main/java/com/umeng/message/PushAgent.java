/*
 * Stand-in for the umeng push SDK's com.umeng.message.PushAgent (umeng is not served by any
 * registry, and no push service is reached from this build). It keeps its settings and answers
 * through the given callbacks as a device without the push service would: registering, enabling
 * and adding an alias fail, disabling succeeds.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String NO_SERVICE = "no push service in this build";

    private static PushAgent sInstance;

    private boolean mDebugMode;
    private int mNotificationPlaySound;
    private UmengNotificationClickHandler mNotificationClickHandler;
    private UmengMessageHandler mMessageHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setNotificationPlaySound(int playSound) {
        mNotificationPlaySound = playSound;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    /** the handler that the push service hands a tapped notification to (nothing is delivered in this build) */
    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public void register(IUmengRegisterCallback callback) {
        if (mDebugMode) {
            Log.d(TAG, "register: " + NO_SERVICE);
        }
        callback.onFailure("-1", NO_SERVICE);
    }

    public void onAppStart() {
        if (mDebugMode) {
            Log.d(TAG, "onAppStart: " + NO_SERVICE);
        }
    }

    public void enable(IUmengCallback callback) {
        callback.onFailure("-1", NO_SERVICE);
    }

    public void disable(IUmengCallback callback) {
        // nothing is delivered without the service, so it is off already
        callback.onSuccess();
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        callback.onMessage(false, NO_SERVICE);
    }
}
