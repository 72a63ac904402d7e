/*
 * Stand-in for the spinnerwheel library's antistatic.spinnerwheel.AbstractWheel (that library is
 * not served by any registry). A vertical wheel picker, usable from a layout by this name: it
 * shows VISIBLE_ITEMS items of its adapter around the current item, which sits in the middle at
 * full strength. Dragging moves the current item one step per item height (the scroll listeners
 * hear of the start and the end of the drag), a tap on an item above or below the middle makes
 * it the current item; every change of the current item is told to the change listeners.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

public class AbstractWheel extends LinearLayout {

    private static final String TAG = "AbstractWheel";

    /** Items shown at once, the current one in the middle. */
    private static final int VISIBLE_ITEMS = 5;
    private static final float DIMMED_ALPHA = 0.4f;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final int mTouchSlop;
    private float mDownY;
    private float mLastStepY;
    private boolean mScrolling;

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        rebuildItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Makes index (kept within the items) the current item and tells the change listeners. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mViewAdapter != null ? mViewAdapter.getItemsCount() : 0;
    }

    private void rebuildItems() {
        removeAllViews();
        int half = VISIBLE_ITEMS / 2;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            View item = null;
            if (mViewAdapter != null && i >= 0 && i < getItemsCount()) {
                item = mViewAdapter.getItem(i, null, this);
            }
            if (item == null) {
                // keeps the current item in the middle at the ends of the list
                item = new View(getContext());
            }
            item.setAlpha(i == mCurrentItem ? 1.0f : DIMMED_ALPHA);
            addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
    }

    private float itemHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // the items are only shown: the wheel takes every touch
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastStepY = mDownY;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (mScrolling) {
                    // dragging down brings the items above into the middle
                    int steps = (int) ((event.getY() - mLastStepY) / itemHeight());
                    if (steps != 0) {
                        mLastStepY += steps * itemHeight();
                        setCurrentItem(mCurrentItem - steps);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap on an item above or below the middle moves it to the middle
                    int row = (int) (event.getY() / itemHeight());
                    setCurrentItem(mCurrentItem + row - VISIBLE_ITEMS / 2);
                }
                return true;
            default:
                return false;
        }
    }
}
