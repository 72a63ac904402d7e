package com.alrovo.example.videoedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Reads a video file: its length and the picture at a time.
 */
public class ExtractVideoInfoUtil {

    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    public ExtractVideoInfoUtil(String path) {
        try {
            mRetriever.setDataSource(path);
        } catch (RuntimeException e) {
            release();
            throw e;
        }
    }

    /**
     * The length in ms, as text ("0" when unknown).
     */
    public String getVideoLength() {
        String length = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return length != null ? length : "0";
    }

    public Bitmap extractFrame(long timeMs) {
        return mRetriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (Exception e) {
            // already released
        }
    }
}
