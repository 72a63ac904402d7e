/*
 * Stand-in for the pull-to-refresh library's com.handmark.pulltorefresh.library.PullToRefreshBase
 * (that library is not served by any registry). A vertical LinearLayout that holds a scrollable
 * view (getRefreshableView()) between a header and a footer indicator. Dragging down while the
 * view shows its first item calls OnRefreshListener2.onPullDownToRefresh, dragging up while it
 * shows its last item calls onPullUpToRefresh, as the Mode allows; setRefreshing() starts a
 * pull-down refresh from code, onRefreshComplete() ends a refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final String TAG = "PullToRefreshBase";

    /** How far the finger must move for one pixel of pull. */
    private static final float FRICTION = 2.0f;
    /** Pull distance (dp) past which a release starts a refresh; also the indicator's height while refreshing. */
    private static final int REFRESH_DISTANCE_DP = 56;

    private static final String PULL_DOWN_LABEL = "下拉刷新";
    private static final String PULL_UP_LABEL = "上拉加载更多";
    private static final String RELEASE_LABEL = "松开刷新";
    private static final String REFRESHING_LABEL = "正在加载...";

    /** Which pulls start a refresh. */
    public enum Mode {
        /** No pull starts a refresh. */
        DISABLED,
        /** Only a pull down at the start of the view. */
        PULL_FROM_START,
        /** A pull down at the start and a pull up at the end. */
        BOTH;

        /** The older name of PULL_FROM_START. */
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    /** Told when the user pulls down at the start or up at the end far enough to refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private TextView mHeaderIndicator;
    private TextView mFooterIndicator;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;

    private final int mTouchSlop;
    private final int mRefreshDistance;
    private float mInitialY;
    private boolean mBeingDragged;
    private boolean mPullFromStart;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                REFRESH_DISTANCE_DP, getResources().getDisplayMetrics());

        mHeaderIndicator = createIndicator(context);
        mFooterIndicator = createIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        super.addView(mHeaderIndicator, -1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterIndicator, -1, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView createIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xff888888);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /** Makes the scrollable view that this layout wraps; attrs are the layout's own. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its start, so that a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its end, so that a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The layout that holds the refreshable view, where an empty view goes too. */
    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode != null ? mode : Mode.DISABLED;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the header as refreshing and then calls onPullDownToRefresh, unless a refresh is on. */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        startRefreshing(true);
    }

    /** Ends the refresh in progress and hides the indicators. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        showIndicator(mHeaderIndicator, 0, null);
        showIndicator(mFooterIndicator, 0, null);
    }

    private void startRefreshing(final boolean fromStart) {
        mRefreshing = true;
        mPullFromStart = fromStart;
        showIndicator(fromStart ? mHeaderIndicator : mFooterIndicator, mRefreshDistance, REFRESHING_LABEL);
        showIndicator(fromStart ? mFooterIndicator : mHeaderIndicator, 0, null);
        // the listener hears of it after the indicator is laid out, as after the library's scroll
        post(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing || mOnRefreshListener2 == null) {
                    return;
                }
                if (fromStart) {
                    mOnRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
                } else {
                    mOnRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    private void showIndicator(TextView indicator, int height, String text) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            indicator.setLayoutParams(lp);
        }
        indicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        if (text != null) {
            indicator.setText(text);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    float dy = event.getY() - mInitialY;
                    if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mBeingDragged = true;
                        mPullFromStart = true;
                    } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mBeingDragged = true;
                        mPullFromStart = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if ((mMode.permitsPullFromStart() && isReadyForPullStart())
                        || (mMode.permitsPullFromEnd() && isReadyForPullEnd())) {
                    mInitialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    return onInterceptTouchEvent(event);
                }
                int pull = pullDistance(event);
                showIndicator(mPullFromStart ? mHeaderIndicator : mFooterIndicator, pull,
                        pull >= mRefreshDistance ? RELEASE_LABEL
                                : (mPullFromStart ? PULL_DOWN_LABEL : PULL_UP_LABEL));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) {
                    return false;
                }
                mBeingDragged = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && pullDistance(event) >= mRefreshDistance) {
                    startRefreshing(mPullFromStart);
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return mBeingDragged;
        }
    }

    /** The pull in pixels in the direction being dragged, never below 0. */
    private int pullDistance(MotionEvent event) {
        float dy = (event.getY() - mInitialY) / FRICTION;
        return (int) Math.max(0, mPullFromStart ? dy : -dy);
    }
}
