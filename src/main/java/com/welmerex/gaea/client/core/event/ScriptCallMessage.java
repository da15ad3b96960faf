package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import org.mozilla.javascript.Function;

/**
 * 用户注册请求：pageName为企业码，title为用户名，content为手机号。
 */
public class ScriptCallMessage extends BaseEvent
{
    public String pageName = "";
    public String title = "";
    public String content = "";
    public boolean busy;
    public HtmlPage root;
    public Function onLoad;
    public Function onUnload;
    public JSResponseInfoValue result;

    public ScriptCallMessage()
    {
        super(73);
    }
}
