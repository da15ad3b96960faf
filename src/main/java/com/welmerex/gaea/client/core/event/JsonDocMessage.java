package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import org.json.JSONObject;

/**
 * 应用商店请求：name为请求地址，length为命令号，由连接转成HTTP请求。
 */
public class JsonDocMessage extends BaseEvent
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
    public String fragment = "";
    public String scheme = "";
    public JSONObject json;

    public JsonDocMessage(String name, int length)
    {
        super(0);
        this.name = name == null ? "" : name;
        this.length = length;
    }
}
