package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import org.json.JSONObject;

/**
 * JSON下载请求：name为请求地址，length为命令号，由同步连接转成HTTP请求。
 */
public class FileDownloadMessage extends BaseEvent
{
    public String name;
    public int length;
    public int type;
    public byte[] chunk;
    public byte[] data;
    public HeaderMap header = new HeaderMap();
    public String path = "";
    public boolean complete;
    public String mimeType = "";
    public String url = "";
    public String password = "";
    public JSONObject json;

    public FileDownloadMessage(String name, int length)
    {
        super(0);
        this.name = name == null ? "" : name;
        this.length = length;
    }
}
