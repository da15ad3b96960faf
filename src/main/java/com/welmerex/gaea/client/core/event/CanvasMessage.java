package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.view.canvas.TouchTask;

/**
 * 按下消息：width和height为按下点的坐标，shape为本次点击的任务。
 */
public class CanvasMessage extends BaseEvent
{
    public int width;
    public int height;
    public TouchTask shape = null;

    public CanvasMessage()
    {
        super(7);
        posY = 2;
    }
}
