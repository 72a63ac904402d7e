/*
 * Keeps the chosen part as two fractions from 0 to 1 of the span between the fixed bounds. It
 * turns them into ms values for the getters and the listener, and into x positions for drawing and
 * touch. A touch down picks the handle in reach, moves drag it within the bounds and the minimum
 * gap, and up or cancel settles it. The listener hears down and up, and hears moves only when
 * notifying while dragging is on.
 */
package com.alrovo.example.videoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles that choose a part of a range (times in ms): the chosen part is framed,
 * the rest darkened. The handles stay at least min_cut_time apart. Moves go to the listener.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin,
                                         Thumb pressedThumb);
    }

    private final long mAbsoluteMin;
    private final long mAbsoluteMax;
    /**
     * Both fractions lie in 0..1, and every setter and drag keeps min at or below max.
     */
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;
    private long mMinCutTime = 0;
    private boolean mNotifyWhileDragging = false;
    /**
     * Null while no handle is held; it is set on down and cleared after up or cancel.
     */
    private Thumb mPressedThumb;
    private OnRangeSeekBarChangeListener mListener;
    private final float mThumbWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        mAbsoluteMin = absoluteMin;
        // Raising the top to at least absoluteMin + 1 keeps the span positive, so the divisions in
        // toNormalized and move never divide by zero.
        mAbsoluteMax = Math.max(absoluteMax, absoluteMin + 1);
        // The handle width is 12 dp in pixels; the same width also pads the track at both ends and
        // sets how far a touch may land from a handle.
        mThumbWidth = 12 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setNotifyWhileDragging(boolean notify) {
        mNotifyWhileDragging = notify;
    }

    public void setMin_cut_time(long minCutTime) {
        mMinCutTime = minCutTime;
    }

    private long toValue(double normalized) {
        // Adding 0.5 rounds to the nearest ms: with bounds 0 and 10000, a fraction of 0.25 gives
        // 2500.5, which becomes 2500.
        return (long) (mAbsoluteMin + normalized * (mAbsoluteMax - mAbsoluteMin) + 0.5);
    }

    private double toNormalized(long value) {
        return (value - mAbsoluteMin) / (double) (mAbsoluteMax - mAbsoluteMin);
    }

    public long getSelectedMinValue() {
        return toValue(mNormalizedMin);
    }

    public long getSelectedMaxValue() {
        return toValue(mNormalizedMax);
    }

    public void setSelectedMinValue(long value) {
        // A value below the lower bound ends at 0, and one past the max handle ends on it; the
        // minimum gap is applied only by move.
        mNormalizedMin = Math.max(0d, Math.min(toNormalized(value), mNormalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        mNormalizedMax = Math.min(1d, Math.max(toNormalized(value), mNormalizedMin));
        invalidate();
    }

    private float toScreen(double normalized) {
        // The track starts one handle width in from each edge. A width of 400 with 24 px handles
        // gives a 352 px track, so 0.5 maps to 24 + 176 = 200.
        return (float) (mThumbWidth + normalized * (getWidth() - 2 * mThumbWidth));
    }

    private double toNormalizedFromScreen(float x) {
        float width = getWidth() - 2 * mThumbWidth;
        // A view not yet laid out, or narrower than two handles, maps every x to 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (x - mThumbWidth) / width));
    }

    private Thumb thumbAt(float x) {
        // A handle is in reach within two handle widths on either side of its position.
        boolean nearMin = Math.abs(x - toScreen(mNormalizedMin)) <= mThumbWidth * 2;
        boolean nearMax = Math.abs(x - toScreen(mNormalizedMax)) <= mThumbWidth * 2;
        if (nearMin && nearMax) {
            // When both handles are in reach, a touch right of the min handle takes max and any
            // other takes min, so handles lying together can still be pulled apart.
            return x > toScreen(mNormalizedMin) ? Thumb.MAX : Thumb.MIN;
        }
        return nearMin ? Thumb.MIN : nearMax ? Thumb.MAX : null;
    }

    private void move(float x) {
        double n = toNormalizedFromScreen(x);
        // The minimum cut time becomes a fraction of the span: 3000 ms of a 10000 ms span gives
        // 0.3, so min stops 0.3 below max and max stops 0.3 above min.
        double minGap = mMinCutTime / (double) (mAbsoluteMax - mAbsoluteMin);
        if (mPressedThumb == Thumb.MIN) {
            mNormalizedMin = Math.max(0d, Math.min(n, mNormalizedMax - minGap));
        } else if (mPressedThumb == Thumb.MAX) {
            mNormalizedMax = Math.min(1d, Math.max(n, mNormalizedMin + minGap));
        }
        invalidate();
    }

    private void notifyListener(int action) {
        if (mListener != null) {
            // On the up call the pressed handle is still set, because it is cleared only after
            // this returns.
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    mPressedThumb == Thumb.MIN, mPressedThumb);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // getAction is read unmasked, so the extra pointer down and up events of a second finger
        // fall into default and are consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = thumbAt(event.getX());
                if (mPressedThumb == null) {
                    // A down away from both handles goes to View; the moves and up that follow
                    // change nothing, because no handle is held.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                notifyListener(MotionEvent.ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    move(event.getX());
                    if (mNotifyWhileDragging) {
                        notifyListener(MotionEvent.ACTION_MOVE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    // Up and cancel both apply the last x and report ACTION_UP, so the listener
                    // cannot tell them apart.
                    move(event.getX());
                    setPressed(false);
                    notifyListener(MotionEvent.ACTION_UP);
                    mPressedThumb = null;
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed at 55 dp whatever the spec asks; the width is the spec's size.
        int height = (int) (55 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = toScreen(mNormalizedMin);
        float maxX = toScreen(mNormalizedMax);
        float h = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(150, 0, 0, 0));
        // The parts outside the selection are darkened first. The white handles are then drawn
        // outside the chosen part, min to the left of minX and max to the right of maxX, and last
        // the frame is stroked at a quarter of a handle width.
        canvas.drawRect(0, 0, minX, h, mPaint);
        canvas.drawRect(maxX, 0, getWidth(), h, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(minX - mThumbWidth, 0, minX, h, mPaint);
        canvas.drawRect(maxX, 0, maxX + mThumbWidth, h, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mThumbWidth / 4);
        canvas.drawRect(minX, 0, maxX, h, mPaint);
    }
}
