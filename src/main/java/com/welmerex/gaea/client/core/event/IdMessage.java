package com.welmerex.gaea.client.core.event;

/**
 * 网络失败消息：id为错误码，label为出错的应用id。
 */
public class IdMessage extends BaseEvent
{
    public int id;
    public String label = "";

    public IdMessage(int id)
    {
        super(49);
        this.id = id;
    }
}
