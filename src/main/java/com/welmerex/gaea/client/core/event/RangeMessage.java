/*
 * Event carrying a from/to range; the constructor sets the inherited posY to 2.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 范围消息
 * 
 * 
 */
public class RangeMessage extends BaseEvent
{
    public int from;
    public int to;

    public RangeMessage()
    {
        super(8);
        posY = 2;
    }
}
