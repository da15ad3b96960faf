package com.welmerex.gaea.client.core.event;

/**
 * 响应内容的编码信息。
 */
public class StorageMessage extends BaseEvent
{
    public String version = "";

    public StorageMessage()
    {
        super(0);
    }
}
