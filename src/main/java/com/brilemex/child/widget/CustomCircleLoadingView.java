/*
 * Draws a round overlay. A faint ring is always drawn, then a white play triangle in the End
 * status or, in any other status, a white arc for the loaded fraction. setmArcAngle moves an End
 * view to Loading once the fraction is strictly between 0 and 1, and only setStatus sets End
 * again.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round button over a video: while loading it shows the part done as an arc, at the end a play
 * triangle.
 */
public class CustomCircleLoadingView extends View {

    public enum Status {
        Starting, Loading, End
    }

    private Status mStatus = Status.End;
    /** 0..1 of the circle. */
    private float mArcAngle = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();

    public CustomCircleLoadingView(Context context) {
        super(context);
    }

    public CustomCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(Status status) {
        mStatus = status;
        invalidate();
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setmArcAngle(float arcAngle) {
        mArcAngle = arcAngle;
        if (mStatus == Status.End && arcAngle > 0 && arcAngle < 1) {
            mStatus = Status.Loading;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the smaller side, and the oval is inset by that much so the
        // stroke stays inside the view.
        float stroke = size / 12;
        mRect.set(stroke, stroke, size - stroke, size - stroke);
        // The style is set back to STROKE on every draw, because the End branch leaves it on FILL,
        // and the arc relies on STROKE.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.argb(128, 255, 255, 255));
        canvas.drawOval(mRect, mPaint);
        if (mStatus == Status.End) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPath.reset();
            mPath.moveTo(size * 0.4f, size * 0.3f);
            mPath.lineTo(size * 0.72f, size * 0.5f);
            mPath.lineTo(size * 0.4f, size * 0.7f);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        } else {
            mPaint.setColor(Color.WHITE);
            // The arc starts at the top (-90°) and runs clockwise. A fraction of 0.25 sweeps 90°.
            canvas.drawArc(mRect, -90, 360 * mArcAngle, false, mPaint);
        }
    }
}
