/*
 * Stand-in for the umeng push SDK's com.umeng.message.UmengNotificationClickHandler (umeng is not
 * served by any registry): what a tap on a push notification does; by default nothing.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    private static final String TAG = "UmengNotificationClickHandler";

    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    public void openActivity(Context context, UMessage msg) {
    }
}
