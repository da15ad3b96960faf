package com.welmerex.gaea.client.core.event;

/**
 * 关闭应用消息：关闭页面栈中index处的应用，reason随关闭通知发给连接模块。
 */
public class AppCloseMessage extends BaseEvent
{
    public int index = -1;
    public int reason;
    public boolean releaseFlag;

    public AppCloseMessage()
    {
        super(19);
    }
}
