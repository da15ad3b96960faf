package com.welmerex.gaea.client.core.event;

/**
 * 应用商店列表类结果（事件112至114），由数据模块转给逻辑模块。
 */
public class ResponseMessage extends WebRequestMessage
{
    public boolean notify;
    public String serverUrl = "";

    public ResponseMessage()
    {
        eventType = 112;
    }
}
