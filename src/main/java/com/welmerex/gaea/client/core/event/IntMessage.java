/*
 * Event carrying a single integer value, which is 0 until set.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 整形消息
 * 
 * 
 */
public class IntMessage extends BaseEvent
{
    public int value;

    public IntMessage()
    {
        super(44);
    }
}
