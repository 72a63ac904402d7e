/*
 * Stand-in for the umeng share SDK's com.umeng.socialize.utils.Log (umeng is not served by any
 * registry): writes to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
