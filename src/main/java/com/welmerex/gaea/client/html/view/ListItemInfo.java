/*
 * Holds one DrawerView list entry's label, icon paths for the normal, pressed and disabled states,
 * level, tip, state and kind; index starts at -1.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.TextSize;

class ListItemInfo extends ElementRow {
    public String label;

    public String iconPath;

    public TextSize position;

    public int index;

    public String normalPath;

    public String pressedPath;

    public String disabledPath;

    public int level;

    public String tip;

    public int state;

    public int kind;

    final DrawerView owner;

    public ListItemInfo(DrawerView drawerView) {
        super(drawerView);
        owner = drawerView;
        index = -1;
    }
}
