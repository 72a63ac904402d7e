/*
 * Advances pages with a main-thread Handler. startAutoScroll posts mScrollRunnable after the
 * interval, and each run moves one page and then reposts itself. The loop continues until
 * stopAutoScroll clears the flag and removes the pending post. Detaching from the window removes
 * the pending post but leaves the flag set.
 */
package com.brilemex.child.plugin.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves to the next page every interval while auto scroll is on; after the last
 * page it starts again at the first.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final String TAG = "childedu.AutoScrollViewPager";

    public static final long DEFAULT_INTERVAL = 1500;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mIsAutoScroll = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!mIsAutoScroll || adapter == null) {
                return;
            }
            int count = adapter.getCount();
            if (count > 1) {
                int next = getCurrentItem() + 1;
                // Past the last page it jumps to 0 without animation. For example, with a count of
                // 3 on item 2, next is 3, so the call is setCurrentItem(0, false).
                setCurrentItem(next >= count ? 0 : next, next < count);
            }
            // It reposts even when the count is 0 or 1, so pages added later start turning without
            // another start call.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll() {
        mIsAutoScroll = true;
        // Removing first keeps a repeated start from queuing a second loop.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, mInterval);
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    public boolean isAutoScroll() {
        return mIsAutoScroll;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
