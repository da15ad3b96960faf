/*
 * Page-load event holding what a page request and its result need: cookie, referer, host and
 * origin, base URL, encoding, a form callback, body and script, flags, and the target page. The
 * constructor sets strings to empty, encoding to "GB2312", version to "1", timeout to 1 and scale
 * to "0", sets enabled to true, and creates an empty bounds map. url, rawUrl, appId and the other
 * strings initialised on their fields also start empty, while target and editable, selected and
 * showProgress keep Java defaults.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * 页面加载消息
 * 
 * 
 */
public class PageLoadMessage extends BaseEvent
{
    public String tag;// 标签
    public String title;
    public String cookie;// cookie
    public String referer;// 前一个连接地址
    public String host;
    public String origin;
    public String baseUrl;// 基础连接地址
    public FormRequest callback;// 请求值
    public String encoding;// 编码方式
    public String version;// 版本号
    public int timeout;// 超时实践
    public boolean reload;// 是否为重新加载
    public String body;// 内容
    public String script;// 脚本
    public boolean loaded;
    public boolean secure;
    public boolean cached;
    public boolean enabled;
    public String scale;// 尺寸大小
    public HtmlPage view;// 视图
    public HeaderMap bounds;// 边界
    public String url = "";// 文件地址
    public String rawUrl = "";
    public String appId = "";// 应用id
    public String pageNum = "";// 页码
    public String type = "";
    public String path = "";
    public String charset = "";
    public String fileName = "";
    public String label = "";
    public int target;
    public boolean editable;
    public boolean selected;
    public boolean showProgress;
    /**
     * page and view are separate HtmlPage fields, and both start null.
     */
    public HtmlPage page = null;

    public PageLoadMessage()
    {
        super(78);
        this.title = "";
        this.cookie = "";
        this.referer = "";
        this.host = "";
        this.origin = "";
        this.baseUrl = "";
        this.callback = null;
        this.encoding = "GB2312";
        this.version = "1";
        this.body = "";
        this.script = "";
        this.loaded = false;
        this.secure = false;
        this.cached = false;
        this.enabled = true;
        this.reload = false;
        this.timeout = 1;
        this.scale = "0";
        this.bounds = new HeaderMap();
        this.tag = "";
        this.view = null;
    }
}
