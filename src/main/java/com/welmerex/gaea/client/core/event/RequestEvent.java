/*
 * Describes one outgoing request as a mutable set of public fields: addressing (url text, base
 * url, page url), HTTP details (method, headers, params, extras, JSON body, files, timeout),
 * origin (page, view, handling module) and JavaScript success and fail callbacks. The constructor
 * fixes the event type at 46 and gives most fields a default, so senders set only what differs.
 * The type field, separate from the inherited event type, is supplied by the caller.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.http.HttpMethod;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.util.ArrayList;

import org.json.JSONObject;
import org.mozilla.javascript.Function;

/**
 * 用于发起Http连接请求的事件。
 */
public class RequestEvent extends BaseEvent {
    // 事件附带对象
    public EventAttachment attachment;

    // 标题
    public String title;

    // 菜单上给定的链接的类型，发送的类型，如短信，邮件
    public int sendType;

    // 显示的label
    public String label;

    // 栏目存储的url定义字符串
    public String urlText;

    // 菜单链接是否可用
    public boolean enabled;

    // 是否自动重连
    public boolean autoRetry;

    // 菜单url链接验证码校验
    public String tokenText;// 验证码
    public boolean secure;// 设置是否登录

    // 用于推送页面的请求状态响应码
    public int statusCode;

    // 消息类别，指定要处理此消息事件的模块
    public int type;

    // 发出的消息事件
    public Object tag;

    // 发出请求的页面
    public HtmlPage page;

    // 消息发出的控件视图
    public ViewElement view;

    // 表示有可能会中断网络连接的阅读页请求，仅属控件合理，如滚动数据
    public boolean ready;

    // 附带字符串
    public String charset;

    // 可通过post发送的数据，或协议包中的data
    public byte[] data;

    // 要附带发起请求的请求编号
    public int requestId;

    // 仅属Http，用于发出请求达到服务器站点的基本url
    public String baseUrl;

    // 标识请求是由哪个App发起的
    public String pageUrl;

    // 记录推送信道ID
    public String pushId;

    // 描述文本
    public String description;

    // 附加文本
    public String extraText;

    // 是否已处理
    public boolean processed;

    // 是否已取消
    public boolean cancelled;

    // 是否可见
    public boolean visible;

    //版本轮询请求
    public boolean flagQ;
    
    //首页栏目数据请求
    public boolean flagR;
    
    // 超时时间
    public int timeoutSeconds;
    
    // Http请求附加项
    public HeaderMap headers;

    // Http要求提交的参数列表
    public HeaderMap params;

    // Http提交的JSON参数
    public JSONObject jsonParams;

    // Http提交的附加包参数列表，可指定数据流 包括直接写在url?后的字段，如栏目设置
    public HeaderMap extras;

    // Http要求上传的文件列表
    public ArrayList files;

    // 设置实际的请求类型，向服务器发出的请求方式，如GET，POST
    public HttpMethod method;

    // 后台请求是否需要显示进度圈，可应用于后台滚动加载等缺省显示进度圈的场景
    public boolean isSilent;

    // 后台请求不用加载中时是否要显示进度条，string数据会显示进度条，选true时不显示进度条
    public boolean showProcess;

    // 推送页面请求，请求状态改变需要设置的属性变量
    public ModuleBase handler;

    // Ajax请求回调
    public FormRequest callback;

    // Ajax
    public Function successFunction; // 成功回调函数

    public Function failFunction; // 失败回调函数

    public JSResponseInfoValue responseInfo;// 保存请求成功的http头数据(responseHeader等)

    public boolean closeOnFinish;// ajax请求完成是否关闭页面

    public String sourceUrl;// 名片请求URL

    public byte[] bodyBytes;// 保存请求的数据    
    
    public AppConfig dialog;//面板框消息提示框
    
    public int retryCount;  //重连次数

    public String referer = "";// 缓存名

    public String contentType = "";// 文件名

    public ViewAction cacheEntry;// 请求时的显示状态

    /**
     * Neither hasBody nor ignoreError is set by the constructor, so both start false.
     */
    public boolean hasBody;

    public boolean ignoreError;
    
    public RequestEvent(String pageUrl, int type) {
        // Every request carries event type 46; the caller's type argument goes to the separate
        // type field.
        super(46);
        this.type = type;
        // headers is nulled and then immediately given a fresh map, so it ends up non-null like
        // params, extras and files; AjaxManager adds to headers without a null check.
        this.headers = null;
        headers = new HeaderMap();
        params = new HeaderMap();
        extras = new HeaderMap();
        files = new ArrayList();
        this.data = null;
        this.ready = false;
        this.baseUrl = "";
        this.charset = "";
        // A null pageUrl becomes an empty string, so later string use needs no null check.
        this.pageUrl = pageUrl == null ? "" : pageUrl;
        this.cancelled = false;
        this.description = "";
        this.extraText = "";
        // retryCount starts at 1 while autoRetry stays false.
        this.retryCount = 1;
        this.showProcess = false;
        this.page = null;
        this.view = null;
        this.tag = null;
        // GET is the default; AjaxManager instead signals POST through a method header value of 2.
        this.method = HttpMethod.GET;
        sourceUrl = "";
        title="";
        sendType=-1;
        urlText="";
        enabled = true;
        this.autoRetry = false;
        secure = false;
        // -1 is not a valid HTTP status, so this value shows that no response status has been
        // stored yet.
        statusCode = -1;
        this.pushId = "";
        this.callback = null;
        handler = null;
        successFunction = null;
        failFunction=null;
        responseInfo = null;
        closeOnFinish = false;
        tokenText="";
        this.dialog = null;
        this.flagQ = false;
        this.flagR = false;
        this.visible = true;
        this.label = "";
        // 45 seconds is the default; sendJSAjax replaces it with the script's timeout, while
        // sendAjax and sendWebRequest keep it.
        this.timeoutSeconds = 45;
    }
}
