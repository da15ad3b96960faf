/*
 * Plain holder of queued events in a Vector, with a count field kept separately from the Vector's
 * size.
 */
package com.welmerex.gaea.client.core.event;

import java.util.Vector;

/**
 *事件消息队列
 */

public class EventQueue {
    public Vector items;   //缓存事件的序列
    public int count; //消息队列的长度
    public EventQueue()
    {
        items = new Vector();
        count = 0;
    }
}
