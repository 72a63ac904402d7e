package com.brilemex.child.activity;

import android.content.Intent;

import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.KindergartenHomepageActivity;

/**
 * The home page under the name that the shared screens use: the kindergarten home page, with the
 * refresh that the home page fragment asks for.
 */
public class HomepageActivity extends KindergartenHomepageActivity {

    private static final String TAG = "childedu.HomepageActivity";

    /**
     * Tells the tabs to load their data again, as a tap on the first tab does.
     */
    public void doRefresh() {
        Log.i(TAG, "doRefresh");
        sendBroadcast(new Intent("fresh"));
    }
}
