package com.welmerex.gaea.client.core.event;

/**
 * 文件预览请求：address为页码，name为文件地址，title为应用id，baseUrl为会话id。
 */
public class HttpRequestConfig extends BaseEvent
{
    public String name = "";
    public String title = "";
    public String baseUrl = "";
    public String address = "";
    public String label = "";
    public String domain = "";
    public String charset = "";
    public String header = "";
    public String version = "";
    public String sourceXml = "";
    public String query = "";
    public int pageCount;
    public boolean enabled;
    public boolean cacheable;
    public boolean secure;
    public FormRequest config;

    public HttpRequestConfig()
    {
        super(47);
    }
}
