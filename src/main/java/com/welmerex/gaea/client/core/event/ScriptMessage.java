/*
 * Script-call event that pairs a method name and source with optional parameters, Rhino success
 * and error functions, an engine listener and a result string. result and message start empty, and
 * id, name, source, params and both callbacks stay null until set.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.export.ExMobiEngineListener;

import org.mozilla.javascript.Function;

/**
 * 脚本操作消息
 * 
 * 
 */
public class ScriptMessage extends BaseEvent
{
    public String id; // 消息ID
    public String name; // 方法名
    public String source; // 消息源
    public String result = "";
    public HtmlPage view = null;
    public boolean async = false;
    public String message = "";
    public HeaderMap params;
    public Function onSuccess;
    public Function onError;

    public ExMobiEngineListener listener = null;

    public ScriptMessage()
    {
        super(17);
    }
}
