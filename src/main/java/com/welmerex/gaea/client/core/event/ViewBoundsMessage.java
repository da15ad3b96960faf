/*
 * View event carrying a rectangle copied from a Rect2, plus drawing state: the target page,
 * painter, canvas config, index, and the hidden, dirty, focus and pressed flags. The constructor
 * resets each of these to false, null or 0 and sets the inherited posY to 2. Only mode starts at
 * 2, from its field initializer.
 */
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
    public int width;
    public int height;
    public boolean hidden;
    public HtmlPage page;
    public Painter painter;
    public int index;
    public boolean dirty;
    public int mode = 2;

    public CanvasConfig canvas = null;

    public boolean focus;
    public boolean pressed;

    /**
     * A null frame gives zero bounds.
     */
    public ViewBoundsMessage(Rect2 frame)
    {
        super(9);

        if (frame == null)
        {
            this.left = 0;
            this.top = 0;
            this.width = 0;
            this.height = 0;
        }
        else
        {
            this.left = frame.x;
            this.top = frame.y;
            this.width = frame.width;
            this.height = frame.height;
        }

        this.hidden = false;
        this.page = null;
        posY = 2;
        index = 0;
        painter = null;
        dirty = false;

        canvas = null;

        focus = false;
        pressed = false;
    }
}
