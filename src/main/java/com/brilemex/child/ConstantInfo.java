package com.brilemex.child;

import com.brilemex.child.entity.ResultDailySync;

/**
 * Values held for the running app: the user's VIP state as the last sync gave it, and the
 * entry that the media show was opened from.
 */
public class ConstantInfo {

    /** The media show was opened as the babies' show. */
    public static final int ENTRY_BABY_SHOW = 1;
    /** The media show was opened as the works' show. */
    public static final int ENTRY_WORK_SHOW = 2;

    private static final ConstantInfo sInstance = new ConstantInfo();

    private ResultDailySync.SyncData.VipInfo mVipInfo;
    private int mMediaShowEntry = ENTRY_BABY_SHOW;

    private ConstantInfo() {
    }

    public static ConstantInfo getInstance() {
        return sInstance;
    }

    /** The VIP state of the signed-in user; null until the daily sync has brought it. */
    public ResultDailySync.SyncData.VipInfo getmVipInfo() {
        return mVipInfo;
    }

    public void setmVipInfo(ResultDailySync.SyncData.VipInfo vipInfo) {
        mVipInfo = vipInfo;
    }

    public int getmMediaShowEntry() {
        return mMediaShowEntry;
    }

    public void setmMediaShowEntry(int mediaShowEntry) {
        mMediaShowEntry = mediaShowEntry;
    }
}
