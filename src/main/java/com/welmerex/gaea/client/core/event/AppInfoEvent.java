package com.welmerex.gaea.client.core.event;

/**
 * 应用信息请求：按应用id和版本向服务器查询应用。
 */
public class AppInfoEvent extends BaseEvent
{
    public String appId;
    public String appVersion;
    public boolean requiresConfirm;
    public Object tag;
    public boolean hasBody;

    public AppInfoEvent(String appId, String appVersion)
    {
        super(32);
        this.appId = appId == null ? "" : appId;
        this.appVersion = appVersion == null ? "" : appVersion;
    }
}
