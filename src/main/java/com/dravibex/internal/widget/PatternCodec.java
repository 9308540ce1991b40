package com.dravibex.internal.widget;

import com.dravibex.internal.Point;

import java.util.List;

/**
 * Turns a drawn pattern into the string stored as "Pattern": one digit per cell, its row-major
 * index on the 3x3 grid, in drawing order.
 */
public final class PatternCodec {

    private PatternCodec() {
    }

    /**
     * Returns null for a null or empty pattern.
     */
    public static String patternToString(List<Point> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Point point : pattern) {
            builder.append(point.row * PatternCells.GRID + point.col);
        }
        return builder.toString();
    }
}
