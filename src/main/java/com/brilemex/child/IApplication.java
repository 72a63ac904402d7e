package com.brilemex.child;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * What the app's Application offers to the shared code: its package, the usage reports, the
 * sign-in and home screens, push and WeChat registration. ApplicationHolder hands it out.
 */
public interface IApplication {

    Application getApplication();

    /** The package that the app's own broadcasts are limited to. */
    String getAppPackageName();

    /** Records one operation (function, operation, extra value) in the map of the next report. */
    void addOrUpdateToReportMap(long function, long operate, long extend);

    /** Sends the recorded operations, with the value given (a duration, a type or a count). */
    void reportToServer(long value);

    /** Opens the sign-in screen with the extras of the intent given. */
    void goToSignActivity(Context context, Intent intent);

    /** Opens the home screen. */
    void goToHomepage(Context context);

    void enablePushAgent(boolean enable);

    void registerWXApp();
}
