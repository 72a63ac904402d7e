/*
 * Draws one month as a grid of square cells: a title row with arrows and the month, a weekday row
 * starting on Sunday, then six week rows. mMonth holds the first day of the shown month, and dayAt
 * maps a grid cell to a date of that month for both drawing and touch. A tap on a day that
 * isSelectable accepts becomes mSelectedDate, is redrawn and is sent to the listener.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * A month of days in a grid under a title row (‹ yyyy年M月 ›); a tap on a day selects it and tells
 * the listener, a tap on an arrow turns the month.
 */
public class CalendarView extends View {

    public interface OnItemClickListener {
        /**
         * All three arguments receive the same tapped date.
         */
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    protected final Calendar mMonth = Calendar.getInstance();
    protected Date mSelectedDate;
    private OnItemClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adding months to day 1 keeps day 1, which dayAt needs in order to read the weekday of
        // the first. The time of day stays that of creation, and the dates handed out carry it.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Whether the day given may be chosen; every day may be here.
     */
    protected boolean isSelectable(Date date) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Eight rows of square cells, each width/7 high: the title, the weekdays and six weeks.
        setMeasuredDimension(width, width * 8 / 7);
    }

    private float cell() {
        return getWidth() / 7f;
    }

    private Date dayAt(int row, int col) {
        Calendar c = (Calendar) mMonth.clone();
        // Calendar counts Sunday as 1, so first is the column of day 1, which is 0 for Sunday.
        int first = c.get(Calendar.DAY_OF_WEEK) - 1;
        // A month starting on Wednesday has first at 3, so row 0 col 3 is day 1 and row 1 col 0 is
        // day 5. Cells before day 1 or past the month's last day give null.
        int day = row * 7 + col - first + 1;
        if (day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cell();
        mPaint.setTextSize(cell / 3);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText("‹", cell / 2, cell * 0.6f, mPaint);
        canvas.drawText("›", getWidth() - cell / 2, cell * 0.6f, mPaint);
        canvas.drawText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月",
                getWidth() / 2f, cell * 0.6f, mPaint);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cell * i + cell / 2, cell * 1.6f, mPaint);
        }
        Calendar sel = Calendar.getInstance();
        if (mSelectedDate != null) {
            sel.setTime(mSelectedDate);
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                Date d = dayAt(row, col);
                if (d == null) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                float cx = cell * col + cell / 2;
                float cy = cell * (row + 2) + cell / 2;
                // The comparison uses year and day of year, so neither date's time of day matters.
                boolean selected = mSelectedDate != null
                        && c.get(Calendar.YEAR) == sel.get(Calendar.YEAR)
                        && c.get(Calendar.DAY_OF_YEAR) == sel.get(Calendar.DAY_OF_YEAR);
                if (selected) {
                    mPaint.setColor(Color.parseColor("#66ccff"));
                    canvas.drawCircle(cx, cy - cell / 8, cell / 3, mPaint);
                    mPaint.setColor(Color.WHITE);
                } else {
                    mPaint.setColor(isSelectable(d) ? Color.DKGRAY : Color.LTGRAY);
                }
                canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx, cy, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for the other actions, above all ACTION_DOWN, keeps the gesture coming so
        // that ACTION_UP arrives.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float cell = cell();
        int col = (int) (event.getX() / cell);
        int row = (int) (event.getY() / cell);
        // Any tap in the title row redraws, but only the two outer cells turn the month.
        if (row == 0) {
            if (col == 0) {
                mMonth.add(Calendar.MONTH, -1);
            } else if (col == 6) {
                mMonth.add(Calendar.MONTH, 1);
            }
            invalidate();
            return true;
        }
        // Row 1, the weekday names, is ignored. Rows from 2 onward map to week rows through dayAt,
        // which gives null past the grid.
        if (row >= 2 && col >= 0 && col < 7) {
            Date d = dayAt(row - 2, col);
            if (d != null && isSelectable(d)) {
                mSelectedDate = d;
                invalidate();
                if (mListener != null) {
                    mListener.OnItemClick(d, d, d);
                }
            }
        }
        return true;
    }
}
