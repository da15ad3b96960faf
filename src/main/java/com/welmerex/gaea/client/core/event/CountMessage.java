/*
 * Event carrying a single count, taken from the constructor argument.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 计数
 * 
 * 
 */
public class CountMessage extends BaseEvent
{
    public int count;

    public CountMessage(int count)
    {
        super(3);
        this.count = count;
    }
}
