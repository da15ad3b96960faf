/*
 * Plain state record for one view: visible, focused, relayout and repaint start false, enabled
 * starts true, and view starts null.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 视图状态
 * 
 * 
 */
public class ViewState
{
    public ViewElement view = null;
    public boolean visible = false;
    public boolean focused = false;
    public boolean enabled = true;
    public boolean relayout = false;
    public boolean repaint = false;
}
