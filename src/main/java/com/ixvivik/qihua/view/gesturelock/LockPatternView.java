package com.ixvivik.qihua.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture lock. The user draws a pattern by touching the dots with one finger; a dot passed
 * over joins the pattern once, and a dot lying exactly between two joined dots on a straight
 * line is joined as well. The listener hears the start, each added dot, and the finished
 * pattern when the finger lifts. The pattern stays drawn (green, or red after
 * setDisplayMode(Wrong)) until clearPattern or the next touch.
 */
public class LockPatternView extends View {
    private static final int SIZE = 3;
    private static final int COLOR_NORMAL = 0xFFB0B0B0;
    private static final int COLOR_CORRECT = 0xFF2D7BE5;
    private static final int COLOR_WRONG = 0xFFE53935;

    private OnPatternListener mOnPatternListener;
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(SIZE * SIZE);
    /**
     * mPatternDrawLookup[row][column] is true when that cell is in the pattern.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[SIZE][SIZE];
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mPatternInProgress = false;
    /**
     * When on, the dots and lines of the pattern are not shown while it is drawn.
     */
    private boolean mInStealthMode = false;
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCurrentPath = new Path();
    private float mSquareWidth;
    private float mSquareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * density);
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(3 * density);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    /**
     * One dot of the grid. Cells are shared: Cell.of(row, column) always gives the same object.
     * toString gives "(row=R,clmn=C)", so Arrays.toString of a pattern is a stable text form.
     */
    public static class Cell {
        private static final Cell[][] sCells = new Cell[SIZE][SIZE];

        static {
            for (int i = 0; i < SIZE; i++) {
                for (int j = 0; j < SIZE; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * @param row    0 to 2
         * @param column 0 to 2
         */
        public static synchronized Cell of(int row, int column) {
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * How the drawn pattern is shown: Correct (normal colour), Animate (same, while it is being
     * replayed) or Wrong (red).
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        /**
         * The first dot of a new pattern was touched.
         */
        void onPatternStart();

        /**
         * The shown pattern was dropped by a touch outside the dots.
         */
        void onPatternCleared();

        /**
         * A dot joined the pattern; pattern holds every dot so far.
         */
        void onPatternCellAdded(List<Cell> pattern);

        /**
         * The finger lifted; pattern is the finished pattern, at least one dot.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Empties the grid and goes back to the Correct colour.
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A wrap_content height makes the grid square.
        int height = resolveSize(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    private float getDotRadius() {
        return Math.min(mSquareWidth, mSquareHeight) * 0.3f;
    }

    /**
     * The cell whose dot circle contains (x, y), or null.
     */
    private Cell checkForHit(float x, float y) {
        float radius = getDotRadius();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float dx = x - getCenterXForColumn(column);
                float dy = y - getCenterYForRow(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /**
     * Adds the hit cell, and first the cell halfway on the line from the last one when the
     * line jumps over it.
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForHit(x, y);
        if (cell == null || mPatternDrawLookup[cell.row][cell.column]) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                Cell between = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!mPatternDrawLookup[between.row][between.column]) {
                    addCellToPattern(between);
                }
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private void addCellToPattern(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean hadPattern = !mPattern.isEmpty();
                resetPattern();
                if (checkForHit(x, y) != null) {
                    mPatternInProgress = true;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                    detectAndAddHit(x, y);
                } else if (hadPattern && mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // History points are checked too, so a fast stroke does not skip a dot.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(x, y);
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPatternInProgress = false;
                resetPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
        }
        return false;
    }

    private void handleMove(float x, float y) {
        if (!mPatternInProgress && checkForHit(x, y) != null) {
            mPatternInProgress = true;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        if (mPatternInProgress) {
            detectAndAddHit(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean showPath = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;
        int activeColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        float radius = getDotRadius();

        if (showPath && !mPattern.isEmpty()) {
            mPathPaint.setColor(activeColor);
            mCurrentPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                float cx = getCenterXForColumn(cell.column);
                float cy = getCenterYForRow(cell.row);
                if (i == 0) {
                    mCurrentPath.moveTo(cx, cy);
                } else {
                    mCurrentPath.lineTo(cx, cy);
                }
            }
            // The line follows the finger while the pattern is being drawn.
            if (mPatternInProgress) {
                mCurrentPath.lineTo(mInProgressX, mInProgressY);
            }
            canvas.drawPath(mCurrentPath, mPathPaint);
        }

        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                float cx = getCenterXForColumn(column);
                float cy = getCenterYForRow(row);
                boolean selected = showPath && mPatternDrawLookup[row][column];
                int color = selected ? activeColor : COLOR_NORMAL;
                mCirclePaint.setColor(color);
                mDotPaint.setColor(color);
                canvas.drawCircle(cx, cy, radius, mCirclePaint);
                canvas.drawCircle(cx, cy, selected ? radius / 3f : radius / 6f, mDotPaint);
            }
        }
    }
}
