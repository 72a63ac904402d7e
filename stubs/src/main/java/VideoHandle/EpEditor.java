/*
 * Stand-in for the EpMedia video editor's VideoHandle.EpEditor (that library is not served by any
 * registry). The library edits video with a bundled native ffmpeg; no served package does that
 * work here, so every job ends through the listener's onFailure() and writes no file.
 */
package VideoHandle;

import android.util.Log;

public class EpEditor {

    private static final String TAG = "EpEditor";

    /** Where and how an edited video is written. */
    public static class OutputOption {
        public int frameRate;
        private final String mOutPath;

        public OutputOption(String outPath) {
            mOutPath = outPath;
        }
    }

    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener listener) {
        Log.w(TAG, "no video editor in this build: " + epVideo.getVideoPath() + " not edited");
        listener.onFailure();
    }
}
