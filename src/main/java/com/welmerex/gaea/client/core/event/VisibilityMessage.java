package com.welmerex.gaea.client.core.event;

/**
 * 可视消息
 * 
 * 
 */
public class VisibilityMessage extends BaseEvent
{
    public boolean visible;
    public int mode;
    public boolean hidden = false;

    /**
     * Event type 19.
     */
    public VisibilityMessage()
    {
        super(19);
    }
}
