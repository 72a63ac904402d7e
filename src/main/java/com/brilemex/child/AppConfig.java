package com.brilemex.child;

import android.os.Environment;

/**
 * The app's folders on the external storage.
 */
public class AppConfig {

    /** The app's own folder, ending with '/'. */
    public static final String APP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/kindergarten/";

    /** The folder of downloaded files that may be deleted at any time. */
    public static final String CACHE_FOLDER = APP_FOLDER + "cache/";
}
