/*
 * Record that ties one pending request id to whatever issued it: a WebRequestHolder, a script ajax
 * value with its AjaxValueInfo, or direct ajax, download and form-submit values. AjaxManager
 * creates one per send, matches responses by requestId, and reads holder, jsAjax and ajaxInfo to
 * decide how a result is delivered.
 */
package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;
import com.welmerex.gaea.client.html.js.WebRequestHolder;

/**
 * Ajax类定义，管理通过Ajax方式发起的连接请求
 */
class AjaxRequestInfo {
    final AjaxManager owner;

    //请求的唯一id
    public int requestId;
    
    public WebRequestHolder holder; // 网络请求
    
    public JSAjaxValue jsAjax;
    
    //处理异步请求
    public JSDirectAjaxValue directAjax;
    
    public JSDirectDownloadValue directDownload;
    
    public JSDirectFormSubmitValue directFormSubmit;
    
    public AjaxValueInfo ajaxInfo; // 请求的数据容器

   
    public AjaxRequestInfo(AjaxManager ajaxManager) {
        super();
        owner = ajaxManager;
        requestId = 0;
        holder = null;
        jsAjax = null;
        directAjax = null;
        directDownload = null;
        directFormSubmit = null;
        ajaxInfo = null;
    }

}
