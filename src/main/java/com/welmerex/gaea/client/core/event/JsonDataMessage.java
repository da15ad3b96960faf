package com.welmerex.gaea.client.core.event;

import org.json.JSONObject;

/**
 * JSON数据请求：message为请求地址，status为命令号。
 */
public class JsonDataMessage extends BaseEvent
{
    public String message = "";
    public int status;
    public JSONObject json;

    public JsonDataMessage()
    {
        super(81);
    }
}
