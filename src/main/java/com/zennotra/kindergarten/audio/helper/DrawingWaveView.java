/*
 * Draws the values passed to setmWaveList as vertical bars centred on the middle line, the last
 * value at the right edge and earlier ones a fixed step further left; setmWaveList copies the
 * list, and onDraw reads only that copy.
 */
package com.zennotra.kindergarten.audio.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The loudness while recording: one bar per value, newest on the right, drawn up and down from
 * the middle.
 */
public class DrawingWaveView extends View {

    private static final int BAR_STEP_DP = 3;

    private final List<Integer> mWaveList = new ArrayList<Integer>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingWaveView(Context context) {
        this(context, null);
    }

    public DrawingWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#66ccff"));
    }

    public void setmWaveList(List<Integer> waveList) {
        mWaveList.clear();
        if (waveList != null) {
            mWaveList.addAll(waveList);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float step = BAR_STEP_DP * density;
        mPaint.setStrokeWidth(step / 2);
        float center = getHeight() / 2f;
        float x = getWidth() - step / 2;
        // Starts at the newest value and stops once x drops below 0, so older values that don't
        // fit are skipped; e.g. density 2 and width 300 give a step of 6 px, a 3 px stroke and
        // bars at x 297, 291, 285.
        for (int i = mWaveList.size() - 1; i >= 0 && x >= 0; i--) {
            // Half-height is value × density / 2, so 40 at density 2 reaches 40 px each way; it is
            // capped at center so a bar never leaves the view.
            float half = Math.min(center, mWaveList.get(i) * density / 2);
            canvas.drawLine(x, center - half, x, center + half, mPaint);
            x -= step;
        }
    }
}
