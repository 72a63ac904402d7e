/*
 * An ImageView that turns its touch, focus, key and draw events into MarkerListener calls, passing
 * itself so that one listener can tell the start marker from the end marker. Arrow-key moves carry
 * a speed that grows while keys keep going down and drops back on any key-up. Without a listener,
 * touches and keys get the plain ImageView handling.
 */
package com.zennotra.kindergarten.audio.editor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A handle at the start or the end of the cut: dragging it, the arrow keys and enter go to the
 * listener, which moves it.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        /**
         * Touch positions are raw screen x values, not view coordinates.
         */
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    private MarkerListener mListener;
    private int mVelocity = 0;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable, so that the marker can receive the arrow and centre keys.
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking focus on touch routes later key presses to this marker and triggers
                // markerFocus through onFocusChanged.
                requestFocus();
                // Raw x is used because the marker itself moves while it is dragged, which would
                // shift view-relative coordinates.
                mListener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.markerTouchEnd(this);
                break;
            default:
                break;
        }
        // With a listener set, every touch event is consumed, including those the switch ignores.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && mListener != null) {
            // The listener is told only when focus is gained, and before the default handling
            // runs.
            mListener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts key-downs, auto-repeats included, since the last key-up.
        mVelocity++;
        // Integer division keeps the speed stepped: counts 1 to 5 give 1, 6 to 15 give 2 (for
        // example, 6 gives sqrt(4) = 2), and 16 gives 3.
        int v = (int) Math.sqrt(1 + mVelocity / 2);
        if (mListener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mListener.markerLeft(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                mListener.markerRight(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                mListener.markerEnter(this);
                return true;
            }
        }
        // Other keys, or any key when there is no listener, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key-up resets the speed, so the next press starts again at 1.
        mVelocity = 0;
        if (mListener != null) {
            mListener.markerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (mListener != null) {
            // Runs after the image has been drawn, on every redraw.
            mListener.markerDraw();
        }
    }
}
