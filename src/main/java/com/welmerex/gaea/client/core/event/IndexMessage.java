/*
 * Event carrying one index, which is -1 until a sender sets it.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 索引信息
 * 
 * 
 */
public class IndexMessage extends BaseEvent
{
    public int index = -1;

    public IndexMessage()
    {
        super(55);
    }
}
