package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.html.js.JSFormResponse;

/**
 * 表单提交数据：received为请求头，pending为表单参数，sent为表单数据。
 */
public class FormMessage extends BaseEvent
{
    public HeaderMap received;
    public HeaderMap pending;
    public HeaderMap sent;
    public boolean timedOut;
    public JSFormResponse formResponse;

    public FormMessage()
    {
        super(76);
    }
}
