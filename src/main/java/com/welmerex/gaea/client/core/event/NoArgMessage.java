/*
 * Event with no payload of its own; VisibilityMessage builds on it.
 */
package com.welmerex.gaea.client.core.event;

public class NoArgMessage extends BaseEvent
{
    public NoArgMessage()
    {
        super(20);
    }
}
