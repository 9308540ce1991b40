package com.dravibex.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pattern grid for choosing cell images: a tap on a cell reports it; each cell shows its
 * saved or staged image in the chosen mask shape.
 */
public class SetPatternView extends View {

    public interface SetPatternListener {
        void onCellSelected(int row, int col);
    }

    final PatternCells cells;
    private SetPatternListener listener;
    private int downCell = -1;

    public SetPatternView(Context context) {
        this(context, null);
    }

    public SetPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cells = new PatternCells(this);
    }

    public void setOnPatternListener(SetPatternListener listener) {
        this.listener = listener;
    }

    public int getGridLength() {
        return PatternCells.GRID;
    }

    /** Shows the image file at path on the cell of that row-major index. */
    public void setImageURI(String path, int index) {
        cells.setImage(index, path);
        invalidate();
    }

    /** 0 circle, 1 rounded square, 2 square, 3 diamond. */
    public void setMask(int mask) {
        cells.mask = mask;
        invalidate();
    }

    public void resetImages() {
        cells.resetImages();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = cells.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cell = PatternCells.hit(getWidth(), getHeight(), event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downCell = cell;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (cell >= 0 && cell == downCell && listener != null) {
                listener.onCellSelected(cell / PatternCells.GRID, cell % PatternCells.GRID);
            }
            downCell = -1;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        cells.draw(canvas, getWidth(), getHeight(), null);
    }
}
