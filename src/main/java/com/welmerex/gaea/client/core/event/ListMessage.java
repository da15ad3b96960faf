/*
 * Event carrying a fresh, empty list and an index that starts at 0.
 */
package com.welmerex.gaea.client.core.event;

import java.util.ArrayList;

/**
 * 列表消息
 * 
 * 
 */
public class ListMessage extends BaseEvent
{
    public int index;
    public ArrayList list = new ArrayList();

    public ListMessage()
    {
        super(16);
        this.index = 0;
    }
}
