/*
 * A plain holder of screen options; displayMode starts as Colors.DEFAULT and the other fields
 * start null or false.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.TextSize;

public class ScreenOptions {

    public int displayMode = Colors.DEFAULT;
    public TextSize theme = null;
    public String title = null;
    public BodyView font = null;

    public boolean enabled = false;

}
