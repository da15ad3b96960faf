package com.welmerex.gaea.client.core.event;

/**
 * 停止消息
 * 
 * 
 */
public class StopMessage extends BaseEvent
{
    /**
     * Event type 67 with posY set to 2.
     */
    public StopMessage()
    {
        super(67);
        posY = 2;
    }
}
