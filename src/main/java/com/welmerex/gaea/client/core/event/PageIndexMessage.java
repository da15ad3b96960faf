/*
 * Page event carrying the index given to the constructor, a state starting at 0, and from/to
 * positions starting at -1.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 页面索引消息
 * 
 * 
 */
public class PageIndexMessage extends BaseEvent
{
    public int index;
    public int state;
    public int from;
    public int to;

    public PageIndexMessage(int index)
    {
        super(48);
        this.index = index;
        this.state = 0;
        this.from = -1;
        this.to = -1;
    }
}
