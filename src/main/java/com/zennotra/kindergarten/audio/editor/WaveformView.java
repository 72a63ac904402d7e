/*
 * Draws the frame gains of a CheapSoundFile as vertical lines. Selection start and end, scroll
 * offset and playback position are all pixels at the current zoom. Conversions to frames, seconds
 * and milliseconds go through pixelsPerFrame and the file's samples per frame and sample rate.
 * Nothing is drawn until setSoundFile and then recomputeHeights have run. Gestures only go to the
 * listener; zooming happens when zoomIn or zoomOut is called, and those rescale the stored pixel
 * positions.
 */
package com.zennotra.kindergarten.audio.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The waveform of a recording, one vertical line per frame scaled by the zoom. The part between
 * the start and the end of the cut is drawn in colour, the played position as a line. Touches,
 * flings and double taps (zoom in, zoom out with a long press) go to the listener.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    /** Pixels per frame at each zoom level. */
    private static final double[] ZOOM = {0.125, 0.25, 0.5, 1.0, 2.0, 4.0};

    private WaveformListener mListener;
    private CheapSoundFile mSoundFile;
    /**
     * Level 3 is one pixel per frame.
     */
    private int mZoomLevel = 3;
    /**
     * The pixel shown at the left edge of the view.
     */
    private int mOffset;
    private int mSelectionStart;
    private int mSelectionEnd;
    /**
     * -1 draws no playback line, since the drawn pixels are never negative while the offset is
     * not.
     */
    private int mPlaybackPos = -1;
    private float mDensity = 1f;
    private double[] mHeights = new double[0];
    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private final Paint mPlaybackPaint = new Paint();
    private final GestureDetector mGestureDetector;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedPaint.setColor(Color.parseColor("#66ccff"));
        mUnselectedPaint.setColor(Color.LTGRAY);
        mPlaybackPaint.setColor(Color.WHITE);
        // Double tap asks for a zoom in and long press for a zoom out, only when the current level
        // allows it.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mListener != null) {
                    mListener.waveformFling(vx);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null && canZoomIn()) {
                    mListener.waveformZoomIn();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null && canZoomOut()) {
                    mListener.waveformZoomOut();
                }
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public boolean hasSoundFile() {
        return mSoundFile != null;
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        // Heights are cleared, so nothing is drawn until recomputeHeights runs again for the new
        // file.
        mHeights = new double[0];
    }

    /**
     * Heights of the frames, smoothed over their neighbours and scaled to 0..1.
     */
    public void recomputeHeights(float density) {
        // The density is kept even without a file; onDraw uses it for the top and bottom margin.
        mDensity = density;
        if (mSoundFile == null) {
            return;
        }
        int[] gains = mSoundFile.getFrameGains();
        int n = gains.length;
        mHeights = new double[n];
        // Starts at 1, so all-zero gains do not divide by zero; those heights simply stay 0.
        double max = 1;
        for (int i = 0; i < n; i++) {
            // Weights 1-2-1 over the neighbours, and an edge frame counts itself in place of the
            // missing one; for example, gains 10, 40, 10 give the middle (80 + 10 + 10) / 4 = 25.
            double sum = gains[i] * 2 + (i > 0 ? gains[i - 1] : gains[i]) + (i + 1 < n ? gains[i + 1] : gains[i]);
            mHeights[i] = sum / 4;
            max = Math.max(max, mHeights[i]);
        }
        for (int i = 0; i < n; i++) {
            // The tallest frame becomes 1, and the others are scaled to it.
            mHeights[i] /= max;
        }
        invalidate();
    }

    private double pixelsPerFrame() {
        return ZOOM[mZoomLevel];
    }

    public boolean canZoomIn() {
        return mZoomLevel < ZOOM.length - 1;
    }

    public boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            rezoom(mZoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            rezoom(mZoomLevel - 1);
        }
    }

    private void rezoom(int level) {
        // For example, going from level 3 to 4 gives a factor of 2, so a start at 100 becomes 200.
        double factor = ZOOM[level] / ZOOM[mZoomLevel];
        mSelectionStart = (int) (mSelectionStart * factor);
        mSelectionEnd = (int) (mSelectionEnd * factor);
        // The pixel at the middle of the view stays in place across the zoom; the new offset is
        // clamped at 0.
        int center = mOffset + getMeasuredWidth() / 2;
        mOffset = Math.max(0, (int) (center * factor) - getMeasuredWidth() / 2);
        mZoomLevel = level;
        invalidate();
    }

    public int maxPos() {
        // For example, 1000 frames at level 0 (0.125 pixels per frame) span 125 pixels.
        return mSoundFile == null ? 0 : (int) (mSoundFile.getNumFrames() * pixelsPerFrame());
    }

    private double secondsPerFrame() {
        if (mSoundFile == null || mSoundFile.getSampleRate() == 0) {
            return 0;
        }
        // For example, 1152 samples at 44100 Hz is about 0.0261 seconds per frame.
        return mSoundFile.getSamplesPerFrame() / (double) mSoundFile.getSampleRate();
    }

    public int secondsToFrames(double seconds) {
        double spf = secondsPerFrame();
        // Rounded to the nearest frame; it gives 0 when there is no file or no sample rate.
        return spf == 0 ? 0 : (int) (seconds / spf + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Snapped to whole frames before scaling, so the result moves in steps of one frame.
        return (int) (secondsToFrames(seconds) * pixelsPerFrame());
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / pixelsPerFrame() * secondsPerFrame();
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public int pixelsToMillisecs(int pixels) {
        // For example, at level 3 with 1152 samples at 44100 Hz, 100 pixels give about 2.612
        // seconds, so 2612 ms.
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    /**
     * Positions are pixels at the current zoom; nothing is redrawn here, so the caller must
     * invalidate the view.
     */
    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    public int getStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setPlayback(int pos) {
        // Drawn only when a column's pixel equals it exactly.
        mPlaybackPos = pos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event the detector reports as handled, such as a fling or a double tap, is not passed
        // on as a raw touch.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (mListener == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundFile == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        double ppf = pixelsPerFrame();
        for (int x = 0; x < width; x++) {
            int pixel = mOffset + x;
            // For example, at level 1 (0.25 pixels per frame), pixel 10 shows frame 40.
            int frame = (int) (pixel / ppf);
            if (frame >= mHeights.length) {
                break;
            }
            // The selection is half-open: start is coloured, end is not.
            Paint paint = pixel >= mSelectionStart && pixel < mSelectionEnd ? mSelectedPaint : mUnselectedPaint;
            // The half height leaves a margin of 2 * density pixels at the top and bottom.
            float half = (float) (mHeights[frame] * (center - 2 * mDensity));
            // The + 1 makes a silent frame still draw as a 1-pixel line.
            canvas.drawLine(x, center - half, x, center + 1 + half, paint);
            if (pixel == mPlaybackPos) {
                canvas.drawLine(x, 0, x, height, mPlaybackPaint);
            }
        }
        if (mListener != null) {
            // The listener is called after every frame has been drawn.
            mListener.waveformDraw();
        }
    }
}
