package com.welmerex.gaea.client.core.event;

/**
 * 日志上报（命令28、529）的结果，交给数据模块处理。
 */
public class ResponseDataMessage extends WebRequestMessage
{
    public ResponseDataMessage()
    {
        eventType = 83;
    }
}
