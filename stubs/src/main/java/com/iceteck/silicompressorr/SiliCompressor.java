/*
 * Stand-in for the SiliCompressor library's com.iceteck.silicompressorr.SiliCompressor (not
 * served by any registry). The library re-encodes video with the device's codecs; no served
 * package does that work here, so compressVideo makes no file and returns an empty path, which
 * its caller takes as "not compressed".
 */
package com.iceteck.silicompressorr;

import android.content.Context;
import android.util.Log;

public class SiliCompressor {

    private static final String TAG = "SiliCompressor";

    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /** Compresses to the library's default size; returns the new file's path, or "" when none was made. */
    public String compressVideo(String videoFilePath, String destinationDir) {
        return compressVideo(videoFilePath, destinationDir, 0, 0, 0);
    }

    /** Compresses to the given size and bitrate; returns the new file's path, or "" when none was made. */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate) {
        Log.w(TAG, "no video encoder in this build: " + videoFilePath + " not compressed");
        return "";
    }
}
