package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * One wrapped line of a DrawerView's cells. Its height is -1 until measure runs; close then puts
 * every cell on the line's bottom edge, so characters of different sizes share a baseline.
 */
class LineRow {
    public ArrayList cells = new ArrayList();

    private int height = -1;

    final DrawerView owner;

    public LineRow(DrawerView owner) {
        this.owner = owner;
    }

    public void addCell(ItemCell cell) {
        cells.add(cell);
    }

    /**
     * The height becomes that of the tallest cell; a line without cells is 0 high.
     */
    public void measure() {
        height = 0;
        for (int i = 0; i < cells.size(); ++i) {
            ItemCell cell = (ItemCell) cells.get(i);
            if (cell.bounds.height > height) {
                height = cell.bounds.height;
            }
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * The right edge of the rightmost cell, counted from the line's start at x 0.
     */
    public int getWidth() {
        int width = 0;
        for (int i = 0; i < cells.size(); ++i) {
            ItemCell cell = (ItemCell) cells.get(i);
            int right = cell.bounds.x + cell.bounds.width;
            if (right > width) {
                width = right;
            }
        }
        return width;
    }

    /**
     * Moves each cell down by the difference between the line height and its own, e.g. a 20 px
     * cell on a 30 px line moves 10 px down.
     */
    public void close() {
        if (height == -1) {
            measure();
        }
        for (int i = 0; i < cells.size(); ++i) {
            ItemCell cell = (ItemCell) cells.get(i);
            cell.bounds.y += height - cell.bounds.height;
        }
    }
}
