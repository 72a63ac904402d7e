/*
 * Stand-in for org.apache.android.media.MediaDownloadManager (a media library that no registry
 * serves): the one registry of the media downloads in progress, by media id (the value is the
 * file being written). A screen asks it whether a media is being downloaded.
 */
package org.apache.android.media;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaDownloadManager {

    private static final String TAG = "MediaDownloadManager";

    private static final MediaDownloadManager INSTANCE = new MediaDownloadManager();

    private final Map<Integer, String> mDownloadingMap = new ConcurrentHashMap<Integer, String>();

    private MediaDownloadManager() {
    }

    public static MediaDownloadManager getInstance() {
        return INSTANCE;
    }

    /** The downloads in progress: media id to the file being written. */
    public Map<Integer, String> getDownloadingMap() {
        return mDownloadingMap;
    }
}
