/*
 * Tracks every key that the media list cache was written under, so that all of those entries can
 * be removed together when the cache is cleared.
 */
package com.brilemex.child.helper;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 记下媒体列表缓存（ACache）用过的键，清理缓存时把这些键一起删除。
 */
public class MediaCacheManager {

    private static final String TAG = "childedu.MediaCacheManager";

    private static MediaCacheManager mInstance;

    /**
     * An insertion-ordered set: a key added twice is kept once, and addMediaCache ignores null
     * keys.
     */
    private final Set<String> mCacheKeys = new LinkedHashSet<String>();

    public static synchronized MediaCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new MediaCacheManager();
        }
        return mInstance;
    }

    public synchronized void addMediaCache(String key) {
        if (key != null) {
            mCacheKeys.add(key);
        }
    }

    /**
     * Removes each tracked key from the shared ACache, then empties the set, so keys added
     * afterwards start a new round.
     */
    public synchronized void removeAllMediaCache() {
        for (String key : mCacheKeys) {
            ApplicationHolder.getInstance().getACache().remove(key);
        }
        Log.i(TAG, "removeAllMediaCache %s", mCacheKeys.size());
        mCacheKeys.clear();
    }
}
