package com.welmerex.gaea.client.core.event;

/**
 * 按键消息：count为键值。
 */
public class IndexMessage2 extends BaseEvent
{
    public int count;

    public IndexMessage2()
    {
        super(72);
    }
}
