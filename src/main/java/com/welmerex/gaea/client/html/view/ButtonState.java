/*
 * Holds one button's texts, bounds, icons and visibility for its ProgressBarView owner; a new
 * instance starts hidden, with an empty Rect2 as bounds.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.config.Rect2;

public class ButtonState {
    public String url;
    public String title;
    public String subtitle;
    public String text;
    public String hint;
    public String label;
    public Rect2 bounds;
    public Drawable icon;
    public Drawable pressedIcon;
    public boolean visible;
    final ProgressBarView owner;

    public ButtonState(ProgressBarView pbv) {
        owner = pbv;
        bounds = new Rect2();
        visible = false;
    }
}
