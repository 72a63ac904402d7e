/*
 * Draws a 3x3 grid of dots and turns touch gestures into an ordered list of cells. onTouchEvent
 * drives the state: a down clears the old pattern and starts a new one, and moves add the dots
 * under the finger through addCell, which also takes a skipped middle dot. An up hands a copy of
 * the list to the listener. mPattern and mPatternDrawLookup hold the same cells, as an ordered
 * list and as a grid of flags, and they are changed together only in addCellOnly and clearPattern.
 * onDraw reads both, plus the finger position, to paint the path and the dots.
 */
package com.brilemex.child.plugin.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots to draw a gesture on: a finger drawn over the dots adds them in order, the
 * listener hears the start, each dot and the whole pattern when the finger lifts.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid, by row and column (0..2).
     */
    public static class Cell {
        private final int mRow;
        private final int mColumn;

        /**
         * Every Cell is made once here, so Cell.of returns the same object for a position and
         * cells can be compared by identity; a row or column outside 0..2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private Cell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public String toString() {
            return "(row=" + mRow + ",clmn=" + mColumn + ")";
        }
    }

    /**
     * How the drawn pattern shows: right, wrong, or while being drawn.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * On a down, onPatternCleared and then onPatternStart are called, and onPatternCellAdded
     * follows each dot with a copy of the list so far. onPatternDetected comes on an up with at
     * least one dot, and onPatternCleared comes again on a cancel.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private OnPatternListener mOnPatternListener;
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * True for each dot already in mPattern, indexed [row][column]; it keeps a dot from being
     * added twice and tells onDraw which dots to colour.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    /**
     * Set between a down and the matching up or cancel; moves and the trailing line in onDraw are
     * ignored outside it.
     */
    private boolean mPatternInProgress = false;
    private boolean mTactileFeedbackEnabled = false;
    /**
     * Last finger position, the loose end of the line drawn from the last dot while a pattern is
     * in progress.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    public List<Cell> getPattern() {
        // A copy, so the list handed out doesn't change as more dots are added and callers can't
        // change mPattern.
        return Collections.unmodifiableList(new ArrayList<Cell>(mPattern));
    }

    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellWidth() {
        // One third of the inner width; with a width of 300 and no padding each column is 100 wide
        // and centerX(1) is 150.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The dot under the point, if the point is near enough to its centre.
     */
    private Cell cellAt(float x, float y) {
        // A point counts only inside a square of ±hit around a centre: for 100x100 cells that is
        // ±35, so touches in the 30-pixel gaps between dots pick nothing.
        float hit = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (Math.abs(x - centerX(j)) <= hit && Math.abs(y - centerY(i)) <= hit) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        // A dot already in the pattern is ignored, so sliding back over it neither repeats it nor
        // notifies the listener again.
        if (mPatternDrawLookup[cell.getRow()][cell.getColumn()]) {
            return;
        }
        // A dot lying straight between the last one and this one is taken on the way.
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Only a jump of 0 or 2 in each direction can pass over a dot: (0,0) to (2,2) gives
            // dRow 2 and dColumn 2, so the middle (1,1) is taken, while (0,0) to (2,1) has dColumn
            // 1 and takes nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int midRow = last.getRow() + dRow / 2;
                int midColumn = last.getColumn() + dColumn / 2;
                if ((dRow % 2 == 0) && (dColumn % 2 == 0) && !mPatternDrawLookup[midRow][midColumn]) {
                    // The middle dot goes in first so the list keeps the order in which the finger
                    // crossed the dots.
                    addCellOnly(Cell.of(midRow, midColumn));
                }
            }
        }
        addCellOnly(cell);
    }

    private void addCellOnly(Cell cell) {
        mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        // Haptic feedback and the listener call happen once per dot added, middle dots included.
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern and the Correct display mode, even
                // when the finger lands between dots.
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                Cell first = cellAt(x, y);
                mPatternInProgress = true;
                mPatternDisplayMode = DisplayMode.Correct;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                }
                // A down between dots still starts a pattern; its first dot is then the first one
                // a move reaches.
                if (first != null) {
                    addCell(first);
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPatternInProgress) {
                    Cell cell = cellAt(x, y);
                    if (cell != null) {
                        addCell(cell);
                    }
                    mInProgressX = x;
                    mInProgressY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    // A gesture that touched no dot ends without onPatternDetected; drawn dots
                    // stay shown until the next down or clearPattern.
                    if (!mPattern.isEmpty() && mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(getPattern());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards its dots instead of reporting them.
                mPatternInProgress = false;
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
            default:
                // Any other action value, such as one that carries a second pointer's index, is
                // not handled.
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(cellWidth(), cellHeight()) * 0.18f;
        // The path and visited dots are red only in Wrong mode; Correct and Animate share one
        // fixed colour.
        int lineColor = mPatternDisplayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#66ccff");
        mPathPaint.setColor(lineColor);
        mPathPaint.setStrokeWidth(radius / 2);
        // One segment per consecutive pair, so a single dot draws no line.
        for (int k = 1; k < mPattern.size(); k++) {
            Cell a = mPattern.get(k - 1);
            Cell b = mPattern.get(k);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                    centerX(b.getColumn()), centerY(b.getRow()), mPathPaint);
        }
        if (mPatternInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mInProgressX, mInProgressY, mPathPaint);
        }
        // Dots are drawn last so they cover the line ends; dots in the pattern take the line
        // colour and the rest are white.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mDotPaint.setColor(mPatternDrawLookup[i][j] ? lineColor : Color.WHITE);
                canvas.drawCircle(centerX(j), centerY(i), radius, mDotPaint);
            }
        }
    }
}
