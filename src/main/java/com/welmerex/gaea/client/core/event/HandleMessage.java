/*
 * Event carrying one handle number, which is -1 until a sender sets it.
 */
package com.welmerex.gaea.client.core.event;

/**
 * handle模式
 * 
 * 
 */
public class HandleMessage extends BaseEvent
{
    public int handle = -1;

    public HandleMessage()
    {
        super(15);
    }
}
