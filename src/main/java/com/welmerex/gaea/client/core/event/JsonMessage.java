package com.welmerex.gaea.client.core.event;

import org.json.JSONObject;

/**
 * JSON请求：text为请求地址，code为命令号。
 */
public class JsonMessage extends BaseEvent
{
    public String text = "";
    public int code;
    public JSONObject json;

    public JsonMessage()
    {
        super(80);
    }
}
