package com.dravibex.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravibex.internal.Point;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern grid. A touch joins each cell the finger reaches to the path (a skipped cell
 * between two aligned ones joins too), drawn as a line; lifting reports the cells in order. In
 * practice mode the path stays shown after lifting until clearPattern(); otherwise it goes.
 */
public class LockPatternView extends View {

    public interface LockPatternListener {
        void onPatternDetected(List<Point> pattern);

        void onPatternCleared();

        void onPatternStart();
    }

    final PatternCells cells;
    private final List<Point> pattern = new ArrayList<Point>();
    private final boolean[] selected = new boolean[PatternCells.GRID * PatternCells.GRID];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LockPatternListener listener;
    private boolean practiceMode;
    private boolean drawing;
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cells = new PatternCells(this);
        linePaint.setColor(0xAAFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(LockPatternListener listener) {
        this.listener = listener;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public boolean hasPattern() {
        return !pattern.isEmpty();
    }

    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        Arrays.fill(selected, false);
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = cells.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                drawing = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    addCellAt(touchX, touchY);
                    drawing = false;
                    if (!pattern.isEmpty()) {
                        List<Point> detected = new ArrayList<Point>(pattern);
                        if (!practiceMode) {
                            resetPattern();
                        }
                        if (listener != null) {
                            listener.onPatternDetected(detected);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                break;
        }
        invalidate();
        return true;
    }

    private void addCellAt(float x, float y) {
        int index = PatternCells.hit(getWidth(), getHeight(), x, y);
        if (index < 0 || selected[index]) {
            return;
        }
        int row = index / PatternCells.GRID;
        int col = index % PatternCells.GRID;
        if (pattern.isEmpty()) {
            if (listener != null) {
                listener.onPatternStart();
            }
        } else {
            Point last = pattern.get(pattern.size() - 1);
            int dRow = row - last.row;
            int dCol = col - last.col;
            // A straight move over a cell (e.g. from a corner to the opposite corner of a side)
            // crosses the cell in between.
            if (dRow % 2 == 0 && dCol % 2 == 0) {
                addCell(last.row + dRow / 2, last.col + dCol / 2);
            }
        }
        addCell(row, col);
    }

    private void addCell(int row, int col) {
        int index = row * PatternCells.GRID + col;
        if (!selected[index]) {
            selected[index] = true;
            pattern.add(new Point(row, col));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        for (int i = 1; i < pattern.size(); i++) {
            Point from = pattern.get(i - 1);
            Point to = pattern.get(i);
            canvas.drawLine(PatternCells.centerX(width, from.col), PatternCells.centerY(height, from.row),
                    PatternCells.centerX(width, to.col), PatternCells.centerY(height, to.row), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Point last = pattern.get(pattern.size() - 1);
            canvas.drawLine(PatternCells.centerX(width, last.col), PatternCells.centerY(height, last.row),
                    touchX, touchY, linePaint);
        }
        cells.draw(canvas, width, height, selected);
    }
}
