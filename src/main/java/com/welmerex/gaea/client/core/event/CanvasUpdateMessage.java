/*
 * Event carrying a point (x, y), a left/top offset starting at 0 and a TouchTask target that stays
 * null until a sender sets it; posY is set to 2.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.view.canvas.TouchTask;

/**
 * canvas通信消息
 * 
 * 
 */
public class CanvasUpdateMessage extends BaseEvent
{
    public int x;

    public int y;

    public int left = 0;

    public int top = 0;

    public TouchTask canvas = null;

    public CanvasUpdateMessage()
    {
        super(6);
        posY = 2;
        canvas = null;
    }
}
