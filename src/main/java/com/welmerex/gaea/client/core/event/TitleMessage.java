package com.welmerex.gaea.client.core.event;

/**
 * 输入框文字变化消息。
 */
public class TitleMessage extends BaseEvent
{
    public String title = "";

    public TitleMessage()
    {
        super(59);
    }
}
