/*
 * Gates ViewPager's touch handling on one flag. While it is false, both methods return false
 * without calling ViewPager, so no drag starts, while setCurrentItem still works.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; the pages then change only from code.
 */
public class MyViewPager extends ViewPager {

    private boolean mCanScore = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScore(boolean canScore) {
        mCanScore = canScore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false also leaves touches to the child pages.
        return mCanScore && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScore && super.onTouchEvent(ev);
    }
}
