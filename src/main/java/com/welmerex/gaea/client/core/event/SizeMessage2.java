package com.welmerex.gaea.client.core.event;

/**
 * 长按消息：width和height为长按点的坐标。
 */
public class SizeMessage2 extends BaseEvent
{
    public int width;
    public int height;

    public SizeMessage2()
    {
        super(60);
        posY = 2;
    }
}
