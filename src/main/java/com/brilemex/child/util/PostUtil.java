package com.brilemex.child.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.brilemex.child.sdk.Log;

/**
 * Hands a link that the web view cannot open (another app's scheme) to the app that handles it.
 */
public class PostUtil {

    private static final String TAG = "childedu.PostUtil";

    public static void go2Url(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app for %s", url);
        }
    }
}
