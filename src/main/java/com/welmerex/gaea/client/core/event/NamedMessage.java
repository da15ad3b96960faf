package com.welmerex.gaea.client.core.event;

/**
 * 取消应用请求消息：text为应用id，autoClose时另外通知服务器关闭应用。
 */
public class NamedMessage extends BaseEvent
{
    public String text;
    public boolean autoClose = true;
    public int reason;

    public NamedMessage(String text)
    {
        super(39);
        this.text = text == null ? "" : text;
    }
}
