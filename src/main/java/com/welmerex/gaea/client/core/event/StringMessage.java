package com.welmerex.gaea.client.core.event;

/**
 * 打开地址消息。
 */
public class StringMessage extends BaseEvent
{
    public String url;

    public StringMessage(String url)
    {
        super(51);
        this.url = url == null ? "" : url;
    }
}
