/*
 * Holds the data for one menu cell as public fields, on top of the ElementRow base created for the
 * owning DrawerView.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.TextSize;

class MenuCellData extends ElementRow {
    public String title;
    public String subtitle;
    public TextSize icon;
    public int level;

    public String url;
    public String value;
    public String tag;
    public String description;
    public int order;
    public String hint;
    public int kind;

    final DrawerView owner;

    /**
     * Starts at -1 until some caller assigns a position.
     */
    public int index= -1;
    public MenuCellData(DrawerView owner) {
        super(owner);
        this.owner=owner;

    }
}
