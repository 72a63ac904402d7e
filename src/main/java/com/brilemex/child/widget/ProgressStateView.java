/*
 * Draws mMaxSize equal-width bars across the view. Each bar's color comes from its index compared
 * with mCurrentIndex, and its height from whether it is mSelected. Each setter stores its value
 * and invalidates, so the next onDraw shows it. Nothing is drawn while mMaxSize is zero or less.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of segments, one per page of a dubbing: the pages before the current one are done, the
 * current one is marked, the selected one is drawn larger.
 */
public class ProgressStateView extends View {

    private int mMaxSize = 0;
    private int mCurrentIndex = 0;
    private int mSelected = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressStateView(Context context) {
        super(context);
    }

    public ProgressStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMaxSize(int maxSize) {
        mMaxSize = maxSize;
        invalidate();
    }

    public void setmCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
        invalidate();
    }

    public void setSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaxSize <= 0) {
            return;
        }
        // Each bar gets width / mMaxSize, less 2 px at each side as a gap. E.g. 300 px and 5 bars
        // give 60 px slots and 56 px bars.
        float w = getWidth() / (float) mMaxSize;
        float h = getHeight();
        for (int i = 0; i < mMaxSize; i++) {
            if (i < mCurrentIndex) {
                mPaint.setColor(Color.parseColor("#66ccff"));
            } else if (i == mCurrentIndex) {
                mPaint.setColor(Color.parseColor("#ff9900"));
            } else {
                mPaint.setColor(Color.LTGRAY);
            }
            // The selected bar spans the full height, and the others lose a quarter at the top and
            // at the bottom. So in a 40 px view they are 20 px tall.
            float inset = i == mSelected ? 0 : h / 4;
            canvas.drawRect(i * w + 2, inset, (i + 1) * w - 2, h - inset, mPaint);
        }
    }
}
