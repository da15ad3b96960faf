/*
 * Mutable record for one option entry, with public fields that callers read and write directly.
 * The constructor only sets defaults: empty caption and hint, a black border and text, a white
 * background, Colors.UNSET for the left, top and right paddings, and an empty children list. The
 * other string fields start as null, the int fields as zero and the flags as false.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.config.Colors;

import java.util.ArrayList;

public class OptionItem {

    public String borderColor;
    public int paddingRight;
    public int paddingLeft;
    public ArrayList children;
    public String backgroundColor;
    public String text;
    public String caption;
    public int type;
    public String hint;
    public int paddingTop;
    public String textColor;
    public String value;
    public String groupName;
    public String onClick;
    public String urlType;
    public String fileName;
    public String target;
    public int index;
    public boolean selected;
    public boolean defaultSelected;
    public boolean forcedSelected;
    public boolean disabled;

    public OptionItem() {
        this.caption = "";
        this.paddingLeft = Colors.UNSET;
        this.paddingTop = Colors.UNSET;
        this.paddingRight = Colors.UNSET;
        this.hint = "";
        this.borderColor = "#000000";
        this.textColor = "#000000";
        this.backgroundColor = "#FFFFFF";
        // Starting with an empty list lets callers add children without checking for null first.
        this.children = new ArrayList(0);
    }
}
