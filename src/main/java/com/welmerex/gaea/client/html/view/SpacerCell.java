package com.welmerex.gaea.client.html.view;

/**
 * Spacer row (tag 84) of a DrawerView: width holds the height of the gap it leaves between two
 * lines, in pixels.
 */
class SpacerCell extends ElementRow {
    public int width;

    public SpacerCell(DrawerView owner) {
        super(owner);
    }
}
