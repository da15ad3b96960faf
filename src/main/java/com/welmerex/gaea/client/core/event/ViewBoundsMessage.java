package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.CanvasConfig;

/**
 * 视图边界消息
 * 
 * 
 */
public class ViewBoundsMessage extends BaseEvent
{
    public int left;
    public int top;
    public int right;
    public int bottom;
    public boolean hidden;
    public HtmlPage view;
    public Painter bounds;
    public int index;
    public boolean dirty;
    /**
     * Mode defaults to 2; the constructor does not change it.
     */
    public int mode = 2;

    public CanvasConfig canvas = null;

    public boolean focus;
    public boolean pressed;

    /**
     * A null frame gives zero bounds. Otherwise right and bottom take the frame's width and
     * height, not edge coordinates.
     */
    public ViewBoundsMessage(Rect2 frame)
    {
        super(9);

        if (frame == null)
        {
            this.left = 0;
            this.top = 0;
            this.right = 0;
            this.bottom = 0;
        }
        else
        {
            this.left = frame.x;
            this.top = frame.y;
            // Holds the width, not x plus width.
            this.right = frame.width;
            this.bottom = frame.height;
        }

        this.hidden = false;
        this.view = null;
        posY = 2;
        index = 0;
        bounds = null;
        dirty = false;

        canvas = null;

        focus = false;
        pressed = false;
    }
}
