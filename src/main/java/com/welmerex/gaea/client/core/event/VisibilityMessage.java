package com.welmerex.gaea.client.core.event;

/**
 * 可视消息
 * 
 * 
 */
public class VisibilityMessage extends NoArgMessage
{
    public boolean visible;
    public int mode;
    public boolean hidden = false;

    /**
     * Event type 20, which the page stack hands to the current app.
     */
    public VisibilityMessage()
    {
        super();
    }
}
