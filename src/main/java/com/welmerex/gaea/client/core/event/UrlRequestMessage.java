/*
 * URL request event describing method, body, content type, charset, timeout and headers; each
 * instance gets its own empty headers map, and strings start empty.
 */
package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

public class UrlRequestMessage extends BaseEvent
{
    public boolean isPost = false;
    public boolean isAsync = false;
    public String url = "";
    public String method = "";
    public String body = "";
    public int timeout = 0;
    public String contentType = "";
    public String charset = "";
    public HashMap headers = new HashMap();
    
    public UrlRequestMessage()
    {
        super(12);
    }
}
