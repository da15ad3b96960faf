/*
 * Event with no fields of its own; only the code passed to BaseEvent sets it apart.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 扩展消息
 * 
 * 
 */
public class ExtraMessage extends BaseEvent
{
    public ExtraMessage()
    {
        super(31);
    }
}
