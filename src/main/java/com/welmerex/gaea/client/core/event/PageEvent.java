package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * 页面事件：key和value为应用id与会话id，经同步连接发出。
 */
public class PageEvent extends BaseEvent
{
    public String key = "";
    public String value = "";
    public HtmlPage page = null;

    public PageEvent()
    {
        super(36);
    }

    public PageEvent(String key, String value)
    {
        super(36);
        this.key = key;
        this.value = value;
    }
}
