package com.welmerex.gaea.client.core.event;

/**
 * 模块初始化消息，data为随带的对象。
 */
public class WrapperMessage extends BaseEvent
{
    public Object data;

    public WrapperMessage(Object data)
    {
        super(1);
        this.data = data;
    }
}
