/*
 * Draws an on/off switch as a pill-shaped track with a round thumb, and keeps the checked state. A
 * click flips the state, moves the thumb (animated unless effects are off) and tells the listener.
 * setChecked moves the thumb at once and tells no one. moveThumb is the one place that sets the
 * thumb position, either directly or through a ValueAnimator whose updates redraw the view.
 */
package com.brilemex.child.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关。点击切换选中状态并通知 OnCheckedChangeListener；setChecked 只改状态，不通知。
 * setEnableEffect(false) 时切换没有滑动动画。
 */
public class SwitchButton extends View implements View.OnClickListener {

    private static final int COLOR_ON = 0xff4cd964;
    private static final int COLOR_OFF = 0xffdddddd;
    private static final int COLOR_THUMB = 0xffffffff;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mIsChecked = false;
    private boolean mEnableEffect = true;
    /** 滑块位置，0 为关，1 为开 */
    private float mThumbFraction = 0f;
    /**
     * Kept so that a new move can cancel one that is still running.
     */
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(this);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setEnableEffect(boolean enableEffect) {
        mEnableEffect = enableEffect;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        if (mIsChecked == checked) {
            return;
        }
        mIsChecked = checked;
        // Jumps straight to the end position, with no animation.
        moveThumb(false);
    }

    @Override
    public void onClick(View v) {
        mIsChecked = !mIsChecked;
        moveThumb(mEnableEffect);
        if (mListener != null) {
            // The listener hears the new state at once, while the thumb may still be sliding.
            mListener.onCheckedChanged(this, mIsChecked);
        }
    }

    private void moveThumb(boolean animate) {
        if (mAnimator != null) {
            // Cancelling leaves mThumbFraction where the old animation stopped, so the next move
            // starts from there. A toggle at 0.6 on the way to 1 slides back from 0.6 to 0.
            mAnimator.cancel();
        }
        float target = mIsChecked ? 1f : 0f;
        if (!animate) {
            mThumbFraction = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mThumbFraction, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumbFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp. resolveSize keeps this under an AT_MOST limit and gives way to an
        // EXACTLY size.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        mRect.set(left, top, left + w, top + h);
        // The track colour switches at the halfway point instead of blending.
        mPaint.setColor(mThumbFraction > 0.5f ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The thumb is smaller than the track by 8% of h on each side. With h at 90 the thumb
        // radius is 45 minus 7.2.
        float inset = h * 0.08f;
        // The thumb centre runs from left+radius to left+w-radius. With w at 150 and h at 90 the
        // radius is 45, so cx moves 60 px, from left+45 to left+105.
        float cx = left + radius + (w - h) * mThumbFraction;
        mPaint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }
}
