package com.welmerex.gaea.client.core.event;

/**
 * 指针事件：x、y为坐标，action为动作。
 */
public class PointerEvent extends BaseEvent
{
    public int x;
    public int y;
    public int action;

    public PointerEvent()
    {
        super(0);
    }
}
