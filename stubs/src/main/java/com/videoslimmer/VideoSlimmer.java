/*
 * Stand-in for the VideoSlimmer library's com.videoslimmer.VideoSlimmer (not served by any
 * registry). The library re-encodes video with the device's hardware codecs; no served package
 * does that work here, so each conversion starts and then finishes with result false, writing
 * no file.
 */
package com.videoslimmer;

import android.util.Log;

public class VideoSlimmer {

    private static final String TAG = "VideoSlimmer";

    /** Told when a conversion starts, how far it is (percent) and whether it succeeded. */
    public interface ProgressListener {
        void onStart();

        void onFinish(boolean result);

        void onProgress(float progress);
    }

    public static void convertVideo(String srcPath, String destPath, int outputWidth, int outputHeight,
                                    int bitrate, ProgressListener listener) {
        listener.onStart();
        Log.w(TAG, "no video encoder in this build: " + srcPath + " not converted");
        listener.onFinish(false);
    }
}
