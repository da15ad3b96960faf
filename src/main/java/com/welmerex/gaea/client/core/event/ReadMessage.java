package com.welmerex.gaea.client.core.event;

/**
 * 安装或卸载完成的通知，也携带回调收到的数据：readOffset为100安装完成、101卸载完成。
 */
public class ReadMessage extends BaseEvent
{
    public boolean autoFlush;
    public int readOffset;
    public byte[] buffer;

    public ReadMessage()
    {
        super(0);
    }
}
