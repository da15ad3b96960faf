package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.export.ExMobiEngineListener;
import org.mozilla.javascript.Function;

import java.util.ArrayList;

/**
 * 网络请求的结果：type为请求序号，startPos为命令号，endPos为状态码，message为应用id。
 */
public class WebRequestMessage extends BaseEvent
{
    public int type;
    public int startPos;
    public int endPos;
    public int index;
    public int state;
    public int retryCount;
    public int resultType;
    public int sendMode;
    public int target;
    public int contentType;
    public int priority;
    public int receivedBytes;
    public byte[] body;
    public byte[] data;
    public String message = "";
    public String tag = "";
    public String cookie = "";
    public String title = "";
    public String method = "";
    public String requestUrl = "";
    public String script = "";
    public String extraInfo = "";
    public String savePath = "";
    public String scriptName = "";
    public boolean saved;
    public boolean ready;
    public boolean hidden;
    public boolean paused;
    public boolean enabled;
    public boolean secure;
    public boolean silent;
    public boolean backgroundApp;
    public ModuleBase moduleHandler;
    public HtmlPage htmlNode;
    public Function successCallback;
    public Function errorCallback;
    public JSResponseInfoValue jsResult;
    public HeaderMap headers = new HeaderMap();
    public HeaderMap params = new HeaderMap();
    public ExMobiEngineListener engineListener;
    public ArrayList items;

    public WebRequestMessage()
    {
        super(45);
    }
}
