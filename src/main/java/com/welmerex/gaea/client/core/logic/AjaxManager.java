/*
 * Tracks script-issued HTTP requests from send to response. Each of the three send methods records
 * an AjaxRequestInfo with a fresh sequence id in pending, builds a RequestEvent of type 8 whose
 * headers carry the app id, the resolved url, a method code and the caller's headers, and hands it
 * to module 2 through aSend with code 3. When a WebRequestMessage comes back, its type field is
 * matched against those ids: onResponse serves WebRequestHolder entries and onAjaxResult serves
 * script ajax entries, filling status and body, invoking callbacks or routing the response, then
 * dropping the entry. Sends and responses must reach the same instance, since that instance holds
 * pending.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IdMessage;
import com.welmerex.gaea.client.core.event.RequestEvent;
import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSAjaxValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.js.WebRequestHolder;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.Set;

import org.mozilla.javascript.Function;

/**
 *管理ajax
 */
public class AjaxManager {
    /**
     * Raw list of AjaxRequestInfo in send order; the send methods append, and only onResponse and
     * onAjaxResult remove an entry, after a response with its id arrives.
     */
    ArrayList pending;  //pending中包含所有待处理的ajax请求

    private static AjaxManager instance;

    /**
     * Synchronized, so concurrent first calls still share one instance and with it one pending
     * list.
     */
    static synchronized public AjaxManager getInstance() {
        if (instance == null) {
            instance = new AjaxManager();
        }
        return instance;
    }

    public AjaxManager() {
        super();
        pending = new ArrayList();
    }

    // Find index of request item
    public int indexOfRequest(int requestId) {
        // Scans from newest to oldest and returns -1 when no id matches; with ids [5, 9, 5] a
        // lookup of 5 yields index 2, the later entry.
        int i = pending.size() - 1;
        for (; i >= 0; i--) {
            if ((((AjaxRequestInfo) pending.get(i)).requestId == requestId))
                break;
        }
        return i;

    }
    
    /**
     *解析url路径
     */
    public String resolveUrl(String url, HtmlPage page) {
        // Only the prefix is checked, so http and https urls pass unchanged; null or relative urls
        // are resolved against the page's app id, page token and push identifier, with null ids
        // replaced by empty strings, or against empty ids and no push identifier when there is no
        // page.
        if (url == null || !url.startsWith("http")) {
            if (page != null) {
                url = AppUtils.resolveUrl(page.appId == null ? ""
                		: page.appId, url,
                    page.pageToken == null ? "" : page.pageToken, page.pushIdentifier);
            } else {
                url = AppUtils.resolveUrl("", url, "", null);
            }
        }
        return url;
    }
    
    /**
     * 网络请求返回检查并作回调
     */
    public void onResponse(WebRequestMessage e, Context context) {
        // The message's type field carries the request id assigned at send time; a response with
        // no pending entry is ignored.
        int index = indexOfRequest(e.type);
        if (index >= 0) {
            AjaxRequestInfo item = (AjaxRequestInfo) pending.get(index);

            WebRequestHolder info = item.holder;
            // Entries created by sendAjax or sendJSAjax have no holder, so here they are only
            // removed and no callback runs.
            if (info != null) {
                try {
                    // A non-200 response with an empty body gets the shared error text, so a
                    // failed request never hands the script an empty body; a non-200 response that
                    // has a body keeps it.
                    if ((e.endPos != 200)
                        && (e.body == null || e.body.length <= 0)) {
                        info.responseText_ = (AppUtils.getErrorText())
                            .getBytes();
                    } else {
                        info.responseText_ = e.body;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // readyState 4 is the XMLHttpRequest done state; status mirrors the message's
                // endPos.
                info.readyState_ = 4;
                info.status_ = e.endPos;
                // Status text comes from string resources looked up by name: 412, 500, 200 and 404
                // each have their own, 403 gets empty text, and any other code, e.g. 302, gets the
                // generic one.
                if (info.status_ == 412) {//ajax--412
                    info.statusText_ = context.getString(AppUtils.getResourceId(context,
                        "R.string.exmobi_msg_ajax_412"));
                } else if (info.status_ == 500) {//500
                    info.statusText_ = context.getString(AppUtils.getResourceId(context,
                        "R.string.exmobi_msg_ajax_500"));
                } else if (info.status_ == 200) {//200
                    info.statusText_ = context.getString(AppUtils.getResourceId(context,
                        "R.string.exmobi_msg_ajax_200"));
                } else if (info.status_ == 404) {//404
                    info.statusText_ = context.getString(AppUtils.getResourceId(context,
                        "R.string.exmobi_msg_ajax_404"));
                } else if (info.status_ == 403) {//403
                    info.statusText_ = "";
                } else {
                    info.statusText_ = context.getString(AppUtils.getResourceId(context,
                        "R.string.exmobi_msg_ajax_other"));
                }
                
                // A registered callback receives every outcome; without one, only 403 and 404 are
                // escalated to module 3 as an IdMessage labelled with the message text, and that
                // path returns before the removal below, so the entry remains in pending.
                if (info.callBackFun_ != null) {
                    info.callBackFun(info);
                } else if (e.endPos == 403 || e.endPos == 404) {
                    IdMessage idMsg = new IdMessage(
                        e.endPos);
                    idMsg.label = e.message;
                    EventDispatcher.getInstance().dispatch(
                        3, idMsg,
                        context);
                    return;
                }
            }
            pending.remove(index);
        }
    }
    

    public void sendAjax(AjaxValueInfo info) {
        // The entry joins pending before the request is handed on, so its id is registered by the
        // time any response is matched.
        AjaxRequestInfo item = new AjaxRequestInfo(this);
        item.ajaxInfo = info;
        item.requestId = AppUtils.nextSequence();
        pending.add(item);
        HtmlPage scriptContext = item.ajaxInfo.mPage;
        // The page's app id serves as both the request's page url and its appid header; mPage must
        // be non-null because it is read here, before the null checks below.
        String reqUrl = scriptContext.appId;
        RequestEvent event = new RequestEvent(reqUrl, 8);
        // process headers
        if (scriptContext != null && scriptContext.pushIdentifier.length() > 0) {
            event.headers.add("pushidentifier", scriptContext.pushIdentifier);
        }
        if (scriptContext != null && scriptContext.channelId.length() > 0) {
            event.headers.add("channelid", scriptContext.channelId);
        }
        event.headers.put("appid", reqUrl);
        event.headers
            .put("url", resolveUrl(item.ajaxInfo.mUrl, scriptContext));
        // The method header is "2" for post in any letter case and "1" for anything else,
        // including a null mMethod.
        event.headers.put("method",
            "post".equalsIgnoreCase(item.ajaxInfo.mMethod) ? "2" : "1");
        // custom headers
        for (String key : (Set<String>) item.ajaxInfo.mRequestHeader.keySet()) {
            String value = (String) item.ajaxInfo.mRequestHeader.get(key);
            event.headers.put("c_" + key, value);
        }
        event.pageUrl = reqUrl;
        event.requestId = item.requestId;

        // data
        if (item.ajaxInfo != null && item.ajaxInfo.mData != null) {
            event.data = item.ajaxInfo.mData.getBytes();
        }
        event.showProcess = item.ajaxInfo.isShowProcess;

        event.pushId = scriptContext.pushIdentifier;
        event.sendType = 1;
        // In registration order module 2 is LogicManager; it receives the event with code 3 and
        // the page's host context.
        EventDispatcher.getInstance().getHandler(2)
            .aSend(3, event, scriptContext.hostContext);
    }
    
    /**
     * JS脚本ajax请求入口
     * @param jsValue
     */
    public void sendJSAjax(JSAjaxValue jsValue) {
        // Builds the request the same way as sendAjax, but the entry also keeps the JSAjaxValue,
        // which makes onAjaxResult answer through script callbacks, and the script's own timeout
        // replaces the default; a null argument sends nothing.
        if (jsValue != null) {
            AjaxRequestInfo item = new AjaxRequestInfo(this);
            item.ajaxInfo = jsValue.ajaxInfo;
            item.jsAjax = jsValue;
            item.requestId = AppUtils.nextSequence();
            pending.add(item);
            HtmlPage scriptContext = item.ajaxInfo.mPage;
            String reqUrl = scriptContext.appId;
            RequestEvent event = new RequestEvent(reqUrl, 8);
            if (scriptContext != null
                && scriptContext.pushIdentifier.length() > 0) {
                event.headers.add("pushidentifier",
                    scriptContext.pushIdentifier);
            }
            if (scriptContext != null
                && scriptContext.channelId.length() > 0) {
                event.headers.add("channelid", scriptContext.channelId);
            }
            event.headers.put("appid", reqUrl);
            event.headers.put("url",
                resolveUrl(item.ajaxInfo.mUrl, scriptContext));
            event.headers.put("method",
                "post".equalsIgnoreCase(item.ajaxInfo.mMethod) ? "2" : "1");
            // custom headers
            for (String key : (Set<String>) item.ajaxInfo.mRequestHeader.keySet()) {
                String value = (String) item.ajaxInfo.mRequestHeader.get(key);
                event.headers.put("c_" + key, value);
            }
            event.pageUrl = reqUrl;
            event.timeoutSeconds = jsValue.ajaxInfo.timeout_;
            event.requestId = item.requestId;
            if (item.ajaxInfo != null && item.ajaxInfo.mData != null) {
                event.data = item.ajaxInfo.mData.getBytes();
            }
            event.showProcess = item.ajaxInfo.isShowProcess;
            event.pushId = scriptContext.pushIdentifier;
            event.sendType = 1;
            EventDispatcher
                .getInstance()
                .getHandler(2)
                .aSend(3, event,
                    scriptContext.hostContext);
        }
    }

    /**
     * Serves WebRequestHolder requests: the holder learns its request id through dlgId_ and its
     * page from the script window, and the reply is handled by onResponse. Unlike the other
     * senders, caller headers keep their names without the c_ prefix, and pushId and sendType keep
     * their defaults.
     */
    public void sendWebRequest(WebRequestHolder wrHolder) {
        HtmlPage knownHtmlPageContext = wrHolder.getJscript()
            .getWindowValue().getPageWindow();
        AjaxRequestInfo item = new AjaxRequestInfo(this);

        item.requestId = AppUtils.nextSequence();
        wrHolder.dlgId_ = item.requestId;

        item.holder = wrHolder;
        wrHolder.setHtmlPage(knownHtmlPageContext);
        pending.add(item);
        String reqUrl = knownHtmlPageContext.appId;
        RequestEvent event = new RequestEvent(reqUrl, 8);
        // process headers
        if (knownHtmlPageContext != null
            && knownHtmlPageContext.pushIdentifier.length() > 0) {
            event.headers.add("pushidentifier",
                knownHtmlPageContext.pushIdentifier);
        }
        if (knownHtmlPageContext != null
            && knownHtmlPageContext.channelId.length() > 0) {
            event.headers.add("channelid", knownHtmlPageContext.channelId);
        }
        event.headers.add("appid", reqUrl);
        event.headers
            .add("url", resolveUrl(wrHolder.url_, knownHtmlPageContext));
        event.headers.add("method", wrHolder.isPost_ ? "2" : "1");
        // custom headers
        for (String key : (Set<String>) wrHolder.headers_.keySet()) {
            String value = (String) wrHolder.headers_.get(key);
            event.headers.add(key, value);
        }
        event.pageUrl = reqUrl;
        event.requestId = item.requestId;
        // sendData_ is always converted, so data is never null here; an empty buffer yields an
        // empty byte array.
        event.data = wrHolder.sendData_.toString().getBytes();
        event.showProcess = wrHolder.isShowProgress_;
        EventDispatcher
            .getInstance()
            .getHandler(2)
            .aSend(3, event,
                knownHtmlPageContext.hostContext);
    }

    /**
     * 网络请求返回检查并作回调
     * @param response     返回的请求数据容器
     * @param context      上下文
     */
    public void onAjaxResult(WebRequestMessage response, Context context) {
        int index = indexOfRequest(response.type);
        if (index >= 0) {
            AjaxRequestInfo itemRequest = (AjaxRequestInfo) pending
                .get(index);

            JSAjaxValue jsAjax = itemRequest.jsAjax;
            // A JSAjaxValue marks a script ajax call answered through JavaScript callbacks;
            // without one, the response is routed to the page or view that asked.
            if (jsAjax != null){//等同于 itemRequest.jsAjax != null
                AjaxValueInfo info = itemRequest.ajaxInfo;
                info.mStatus = response.endPos;
                try {
                    info.mResponseText = response.body;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JScript script = info.mPage.script;
                // Without a script engine on the page no callback runs, but the entry is still
                // removed at the end.
                if (script != null)
                    if (info.mStatus == 200) {
                        // On 200 a Function object is preferred, otherwise a non-empty function
                        // name string is called; both receive the JSAjaxValue, whose info now
                        // carries the status and body.
                        if (info.mSuccessFunction != null
                            && (info.mSuccessFunction instanceof Function)) {
                            script
                                .callJSFunction(
                                    info.mSuccessFunction,
                                    new Object[] { jsAjax });
                        } else if (info.mDirectSuccessFunction != null
                            && info.mDirectSuccessFunction.length() > 0) {
                            script
                                .callJSFunction(
                                    info.mDirectSuccessFunction,
                                    new Object[] { jsAjax });
                        }

                    } else {
                        //不是200，可能是服务器自己异常。也可能是jsp中只返回exmobiCodeExt数据，格式为："#error:"code," "content" "
                        StringBuffer code = new StringBuffer("-1");
                        StringBuffer name = new StringBuffer();
                        StringBuffer detail = new StringBuffer();
                        StringBuffer moreInfo = new StringBuffer();
                        // code starts as "-1" and is overwritten only if parseError recognises the
                        // body; when it does, mStatus is replaced by the parsed code, so fail
                        // callbacks see the application's error code rather than the HTTP status.
                        boolean errorCodeValid = false;
                        if (response.body != null && response.body.length > 0) {
                            String bodyStr = new String(response.body);
                            errorCodeValid = AppUtils.parseError(
                                    bodyStr, code, name, detail, moreInfo);
                            if (errorCodeValid)
                                info.mStatus = AppUtils.parseInt(
                                        code.toString(), response.endPos);
                        }

                        if (info.mFailFunction != null
                            && (info.mFailFunction instanceof Function)) {

                            // Only this Function path swaps an empty body for the shared error
                            // text; the name-string path below receives the body as it arrived.
                            if (info.mResponseText == null
                                || info.mResponseText.length <= 0)
                                info.mResponseText = (AppUtils.getErrorText())
                                    .getBytes();
                            script
                                .callJSFunction(
                                    info.mFailFunction,
                                    new Object[] { jsAjax });
                        } else if (info.mDirectFailFunction != null
                            && info.mDirectFailFunction.length() > 0) {
                            script
                                .callJSFunction(
                                    info.mDirectFailFunction,
                                    new Object[] { jsAjax });
                        } else {
                            // With no fail callback at all, a 403, a 404 or an empty data field is
                            // escalated to module 3 as an IdMessage and returns before the entry
                            // is removed; other failures show an error tip only when the body
                            // parsed as an error and the response is enabled.
                            if (response.endPos == 403
                                || response.endPos == 404
                                || response.data == null
                                || response.data.length <= 0) {
                                IdMessage idMsg = new IdMessage(
                                    response.endPos);
                                idMsg.label = response.message;
                                EventDispatcher.getInstance().dispatch(
                                    3, idMsg,
                                    context);
                                return;
                            } else {
                                if (errorCodeValid) {
                                    if (response.enabled) {
                                        AppUtils.showErrorTip(name.toString(), code.toString(),
                                                response.message, GaeaMain.getAppContext(), "");
                                    }
                                }
                            }
                        }
                    }
            } else {
                
                // The first available target takes the response, the page's onResponse before the
                // view's loadResponse; the entry's references are cleared and it is removed by
                // object before returning.
                AjaxValueInfo info = itemRequest.ajaxInfo;
                if (info.getPage() != null) {
                    info.getPage().onResponse(response);
                    itemRequest.ajaxInfo = null;
                    itemRequest.jsAjax = null;
                    pending.remove(itemRequest);
                    return;
                } else if (info.getHtmlView() != null) {
                    info.getHtmlView().loadResponse(response);
                    itemRequest.ajaxInfo = null;
                    itemRequest.jsAjax = null;
                    pending.remove(itemRequest);
                    return;
                }
            }
            // Reached after the script branch, or when the entry has neither a page nor a view to
            // take the response.
            pending.remove(index);
        }
    }

}
