package com.brilemex.child;

import android.content.Context;

import com.brilemex.child.plugin.lockpattern.LockPatternUtils;
import com.brilemex.child.util.ACache;

/**
 * Holds what the app's Application hands over when it starts (its context and its IApplication),
 * and what hangs on them: the disk cache and the path of the last camera picture.
 */
public class ApplicationHolder {

    private static final String TAG = "childedu.ApplicationHolder";

    private static final ApplicationHolder sInstance = new ApplicationHolder();

    private Context mContext;
    private IApplication mIApp;
    private ACache mACache;
    private String mCameraImgPath;
    private LockPatternUtils mLockPatternUtils;

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return sInstance;
    }

    /** Called by the Application in onCreate. */
    public void init(Context context, IApplication iApp) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mIApp = iApp;
        mACache = null;
    }

    public Context getContext() {
        return mContext;
    }

    public IApplication getIApp() {
        return mIApp;
    }

    public synchronized ACache getACache() {
        if (mACache == null) {
            mACache = ACache.get(mContext);
        }
        return mACache;
    }

    /** The saved gesture password, checked by the unlock screen. */
    public synchronized LockPatternUtils getLockPatternUtils() {
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockPatternUtils(mContext);
        }
        return mLockPatternUtils;
    }

    public String getCameraImgPath() {
        return mCameraImgPath;
    }

    public void setCameraImgPath(String cameraImgPath) {
        mCameraImgPath = cameraImgPath;
    }
}
