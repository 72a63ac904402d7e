package com.brilemex.child;

/**
 * Values held for the running app: the entry that the media show was opened from.
 */
public class ConstantInfo {

    /** The media show was opened as the babies' show. */
    public static final int ENTRY_BABY_SHOW = 1;
    /** The media show was opened as the works' show. */
    public static final int ENTRY_WORK_SHOW = 2;

    private static final ConstantInfo sInstance = new ConstantInfo();

    private int mMediaShowEntry = ENTRY_BABY_SHOW;

    private ConstantInfo() {
    }

    public static ConstantInfo getInstance() {
        return sInstance;
    }

    public int getmMediaShowEntry() {
        return mMediaShowEntry;
    }

    public void setmMediaShowEntry(int mediaShowEntry) {
        mMediaShowEntry = mediaShowEntry;
    }
}
