package com.welmerex.gaea.client.core.event;

/**
 * 控制消息，交给当前页面栈或加载视图处理。
 */
public class ControlMessage extends BaseEvent
{
    public ControlMessage()
    {
        super(43);
    }
}
