package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Point3;

/**
 * 划动消息：mode为-1时bottomRight为当前点，否则mode为方向键值，topLeft为起点，center为终点。
 */
public class ViewRectMessage extends BaseEvent
{
    public int mode;
    public Point3 topLeft = new Point3();
    public Point3 bottomRight = new Point3();
    public Point3 center = new Point3();

    public ViewRectMessage()
    {
        super(65);
    }
}
