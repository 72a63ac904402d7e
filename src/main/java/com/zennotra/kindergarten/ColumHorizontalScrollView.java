/*
 * A HorizontalScrollView that shows or hides two shade images by its scroll position. setParam
 * hands it the content view and the shades, and each scroll change rechecks them. Until setParam
 * has given all three views, shade_ShowOrHide returns without doing anything. Of setParam's
 * arguments, only the screen width, content view and shades are kept.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 栏目标签的横向滚动条：内容超出时在左右两端显示阴影，提示还能向哪边滚动。
 */
public class ColumHorizontalScrollView extends HorizontalScrollView {

    private View mContentView;
    private ImageView mLeftShade;
    private ImageView mRightShade;
    private int mScreenWidth;

    public ColumHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParam(Activity activity, int screenWidth, View contentView, ImageView leftShade,
            ImageView rightShade, RelativeLayout parentLayout) {
        mScreenWidth = screenWidth;
        mContentView = contentView;
        mLeftShade = leftShade;
        mRightShade = rightShade;
    }

    /**
     * 向右滚动 x 像素（负数向左）。
     */
    public void scrollRight(int x) {
        smoothScrollBy(x, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        shade_ShowOrHide();
    }

    /**
     * 按当前滚动位置显示或隐藏左右阴影。
     */
    public void shade_ShowOrHide() {
        if (mContentView == null || mLeftShade == null || mRightShade == null) {
            return;
        }
        // Before layout getWidth() is 0, so the screen width given to setParam is used as the
        // visible width instead.
        int visibleWidth = getWidth() > 0 ? getWidth() : mScreenWidth;
        // Content that fits within the visible width hides both shades, as there is nowhere to
        // scroll.
        if (mContentView.getMeasuredWidth() <= visibleWidth) {
            mLeftShade.setVisibility(View.GONE);
            mRightShade.setVisibility(View.GONE);
            return;
        }
        int scrollX = getScrollX();
        mLeftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        // E.g. with content 1000 and visible 400: at scrollX 0 only the right shade shows, and at
        // 600, 600 + 400 is not below 1000, so only the left one shows.
        mRightShade.setVisibility(scrollX + visibleWidth < mContentView.getMeasuredWidth()
                ? View.VISIBLE : View.GONE);
    }
}
