package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.html.js.JsCallBack;

/**
 * 提示框消息：engine为提示类型，scriptName为标题，callerId为内容，functionName为确定后执行的脚本。
 */
public class JsCallMessage extends BaseEvent
{
    public AlertType engine;
    public String scriptName;
    public String callerId;
    public String functionName;
    public String extraData;
    public JsCallBack extraInfo;
    public String errorMessage = "";
    public String result = "";
    public boolean done;
    public boolean cancelled;
    public boolean async;
    public boolean standalone;

    public JsCallMessage(AlertType engine, String scriptName, String callerId,
            String functionName, String extraData, JsCallBack extraInfo)
    {
        super(33);
        this.engine = engine;
        this.scriptName = scriptName;
        this.callerId = callerId;
        this.functionName = functionName;
        this.extraData = extraData;
        this.extraInfo = extraInfo;
    }
}
