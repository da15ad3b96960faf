/*
 * Script-side body object that forwards reads and writes to the page's BodyView2. setView must run
 * before any accessor, since it stores the view that every getter and setter uses. Writing
 * innerHTML first clears the page stack's secondary views and hides the primary screen's web view,
 * then replaces the body content.
 */
package com.welmerex.gaea.client.html.js;

import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.view.BodyView2;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * 根目录body对象，可以理解为dom文档对象
 */
public class JSBodyValue extends JSCtrlValue {

    private static final long serialVersionUID = -5777574271374817169L;

    private BodyView2 bodyView;

    @Override
    public String getClassName() {
        return "JSBodyValue";
    }

    @Override
    public void setView(ViewElement view) {
        super.setView(view);
        // The cast throws ClassCastException when the view is not a BodyView2.
        bodyView = (BodyView2) view;

    }


    /**
     * 追加展示新的网页内容
     *
     * @param params
     *            第一个参数为url，第二个参数为追加方式，缺省为0
     * @return 是否成功
     */
    public boolean jsFunction_append( Object[] params){
        boolean bReturn = false;

        String strUrl = JSUtil.getParamString(params, 0);
        Integer type = JSUtil.getParamInteger(params, 1);
        // A missing second argument means append mode 0; a null url returns false without touching
        // the view.
        if (type == null) {
            type = 0;
        }
        if (strUrl != null && type != null) {
            bReturn = bodyView.appendHtml(strUrl, type);
        }

        return bReturn;
    }

    /**
     * 获取body的样式表
     *
     * @return body的样式表ID
     */
    public String jsGet_className(){
        // The class name is read from the view's title.
        return bodyView.getTitle();
    }

    /**
     * 获取body的ID
     *
     * @return body的ID
     */
    public String jsGet_id(){
        // The id comes from the view's groupKey field.
        return bodyView.groupKey;
    }

    /**
     * 获取body的内部元素的信息
     *
     * @return body的内部元素的信息
     */
    public String jsGet_innerHTML(){
        return bodyView.getInnerHtml();
    }

    public String jsGet_objName(){
        return "body";
    }

    @Override
    public Object jsGet_style() {
        return super.jsGet_style();
    }

    /**
     * 设置body的样式表
     *
     * @param classValue
     *            样式表
     */
    public void jsSet_className( String classValue){
        bodyView.reloadWithValue(classValue);
    }

    /**
     * 设置body的内部元素
     *
     * @param innerHTML
     *            内部元素
     */
    public void jsSet_innerHTML( String innerHTML){
        // Reads the web view only when primaryScreen is present; otherwise it stays null.
        WebView webView = bodyView.getDocument().primaryScreen != null
                ? bodyView.getDocument().primaryScreen.getWebView() : null;

        // The handler at index 0 of EventDispatcher is cast to PageStack, and its secondary views
        // are cleared on every innerHTML write.
        PageStack pageStack = (PageStack) EventDispatcher.getInstance()
                .getHandler(0);
        pageStack.secondaryViews.clear();

        // Hiding happens only when a web view was found above.
        if (webView != null && bodyView.getDocument().primaryScreen != null) {
            bodyView.getDocument().primaryScreen.hideWebView(false);
        }

        bodyView.setInnerHtml(innerHTML, GaeaMain.appContext);

    }

}
