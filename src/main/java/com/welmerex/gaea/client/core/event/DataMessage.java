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
    public String mime = "";
    public String url = "";
    public int width = -1;
    public int height = -1;
    public String label = "";

    /**
     * Event type 26; width and height of -1 mean unknown.
     */
    public DataMessage()
    {
        super(26);
    }
}
