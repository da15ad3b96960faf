package com.welmerex.gaea.client.core.event;

/**
 * 签批图片上传请求，其余参数同文件预览请求。
 */
public class HttpRequestParams extends HttpRequestConfig
{
    public String pageName = "";
    public String postData = "";
    public boolean upload;

    public HttpRequestParams()
    {
        eventType = 79;
    }
}
