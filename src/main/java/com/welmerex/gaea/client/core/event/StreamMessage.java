/*
 * Network stream event that carries a request and its response in one object: URL, headers map,
 * cookie, charset, status and code, plus a ByteArrayOutputStream for body bytes. Each instance
 * creates its own empty stream and headers map. Strings default to empty, length and id to -1,
 * priority to 1, and done, cancelled and closed to false. name, type, requestType, reload, data
 * and view keep Java defaults.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.ViewElement;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * 网络流消息
 * 
 * 
 */
public class StreamMessage extends BaseEvent
{
    public String name;// 流名称
    public String tag = "";
    public boolean done = false;
    public boolean cancelled = false;
    public boolean closed = false;
    public String text = "";
    public int code = 0;
    public int type;
    public String url = "";
    public String title = "";
    public String mime = "";
    public String cookie = "";
    public String referer = "";
    public int length = -1;
    public ByteArrayOutputStream stream = new ByteArrayOutputStream();
    public String charset = "";
    public HashMap headers = new HashMap();
    public String status = "";
    public int id = -1;
    public String key = "";
    public String value = "";
    public Object data;
    public String path = "";
    public int priority = 1;
    public ViewElement view;
    public ViewElement owner = null;
    public String rawDocument = "";
    public String pushId = "";
    public String pushParam = "";
    public String source = "";
    public int requestType;
    public boolean reload;

    public StreamMessage()
    {
        super(4);
    }
}
