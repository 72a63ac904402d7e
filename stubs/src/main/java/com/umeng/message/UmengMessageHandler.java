/*
 * Stand-in for the umeng push SDK's com.umeng.message.UmengMessageHandler (umeng is not served by
 * any registry): builds the notification of a push message; null means the default one.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    private static final String TAG = "UmengMessageHandler";

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
