package com.welmerex.gaea.client.core.event;

/**
 * 按页面类型kind清除页面，value随移除消息传给页面栈。
 */
public class HtmlMessage extends BaseEvent
{
    public int kind;
    public int value;

    public HtmlMessage()
    {
        super(74);
    }
}
