package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * 页面消息：关闭或移除htmlNode指向的页面。
 */
public class HtmlDocMessage extends BaseEvent
{
    public HtmlPage htmlNode = null;
    public boolean visible;
    public int width;

    public HtmlDocMessage()
    {
        super(5);
    }
}
