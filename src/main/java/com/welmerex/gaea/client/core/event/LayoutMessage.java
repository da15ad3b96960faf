/*
 * Layout event carrying an index and start and end offsets; the index starts at -1, both offsets
 * start at (-1, -1), and posY is set to 2.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.Offset;

/**
 * 布局消息类
 * 
 * 
 */
public class LayoutMessage extends BaseEvent
{
    public int index;
    public Offset start;
    public Offset end;

    public LayoutMessage()
    {
        super(70);
        posY = 2;
        index = -1;
        start = new Offset(-1, -1);
        end = new Offset(-1, -1);
    }
}
