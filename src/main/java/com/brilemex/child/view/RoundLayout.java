/*
 * Clips everything the children draw to a rounded rectangle the size of the view. The constructor
 * turns a fixed radius into pixels, onSizeChanged rebuilds the clip path for each new size, and
 * dispatchDraw applies that path around the children's drawing.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children are drawn inside rounded corners.
 */
public class RoundLayout extends RelativeLayout {

    private static final float RADIUS_DP = 10f;

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private float mRadius;

    public RoundLayout(Context context) {
        this(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is in dp. At density 3 it becomes 30 px.
        mRadius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        mPath.reset();
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        // Before the first size change the path is still empty, so children draw unclipped.
        if (!mPath.isEmpty()) {
            canvas.clipPath(mPath);
        }
        super.dispatchDraw(canvas);
        // Restoring to the saved count drops the clip, so drawing done after the children is not
        // cut.
        canvas.restoreToCount(save);
    }
}
