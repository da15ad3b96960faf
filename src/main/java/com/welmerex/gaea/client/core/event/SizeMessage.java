package com.welmerex.gaea.client.core.event;

/**
 * 尺寸大小
 * 
 * 
 */
public class SizeMessage extends BaseEvent
{
    public int from;
    public int to;
    public boolean done = false;

    /**
     * Event type 72 with posY set to 2.
     */
    public SizeMessage()
    {
        super(72);
        posY = 2;
    }
}
