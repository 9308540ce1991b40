package com.dravibex.internal;

/**
 * One cell of a pattern grid, by row and column (both from 0).
 */
public class Point {
    public final int row;
    public final int col;

    public Point(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
