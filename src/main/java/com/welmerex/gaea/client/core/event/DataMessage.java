/*
 * Event carrying a data payload for a view or page, with name, bytes, tag, app id, size, label,
 * cache name, content and sequence numbers. Strings start empty, and width and height start at -1.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 数据消息
 * 
 * 
 */
public class DataMessage extends BaseEvent
{
    public ViewElement view = null;
    public HtmlPage page = null;
    public String name = "";
    public byte data[] = null;
    public String tag = "";
    public String appId = "";
    public int width = -1;
    public int height = -1;
    public String label = "";
    public String cacheName = "";
    public String content = "";
    public int sequence;
    public int anchorId;

    public DataMessage()
    {
        super(26);
    }
}
