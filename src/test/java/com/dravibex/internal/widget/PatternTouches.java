/*
 * Test helper that sends a pattern view synthetic touches at cell centres and exposes the cell
 * images and the mask of a set-pattern view.
 */
package com.dravibex.internal.widget;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Test helper: draws a pattern on a laid-out pattern view, and reads a cell's image and the mask. */
public final class PatternTouches {

    public static void draw(View view, int... cells) {
        long t = SystemClock.uptimeMillis();
        // Runs cells.length+1 steps: DOWN on the first cell, MOVE on each later cell, then UP
        // repeated on the last cell, so cells 0,1,2 give DOWN(0) MOVE(1) MOVE(2) UP(2).
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t, action,
                    PatternCells.centerX(view.getWidth(), cell % 3), PatternCells.centerY(view.getHeight(), cell / 3), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public static Bitmap image(SetPatternView view, int cell) {
        return view.cells.images[cell];
    }

    public static int mask(SetPatternView view) {
        return view.cells.mask;
    }
}
