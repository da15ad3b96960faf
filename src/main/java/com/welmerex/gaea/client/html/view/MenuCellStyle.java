/*
 * Holds per-cell display settings with defaults: no weight, default alignment, visible, span of
 * one, and an empty label and icon path.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Rect2;

public class MenuCellStyle {
    public double weight=0;
    public int alignment=Colors.DEFAULT;
    public boolean hidden=false;
    public short spanCount=1; // 默认为1

    public String label="";
    public String text;
    public boolean selected = false;

    public String iconPath="";

    /**
     * Each instance allocates its own padding and margin rectangles, so cells never share them.
     */
    public Rect2 leftPadding=new Rect2();
    public Rect2 topPadding=new Rect2();
    public Rect2 rightPadding=new Rect2();
    public Rect2 bottomPadding=new Rect2();

    public Rect2 margin=new Rect2();

}
