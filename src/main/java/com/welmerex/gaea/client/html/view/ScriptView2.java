/*
 * The view for a script element, holding either a script body or a URL. runScript prefers the
 * body: a Rhino Function is called in the page's script context, and a String is parsed by the
 * page's script engine. Only when there is no body does it open scriptUrl as a link, after
 * handlePopMenuLink gets the first chance at it. The URL fields and the looping flag are read from
 * attributes in the constructor.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import org.mozilla.javascript.Function;

/**
 * View of a script element.
 */
public class ScriptView2 extends DivView {

    /** Script body, a function or source text. */
    public Object script = null;

    /**
     * Read from attribute 527 and returned by initFromStyle.
     */
    private boolean looping;

    /**
     * URL opened when there is no script body.
     */
    private String scriptUrl = "";

    public ScriptView2(HtmlElement tag) {
        super(tag);
        this.script = null;
        this.loadAttributes7();

    }

    /**
     * init attribute. <br>
     */
    private void loadAttributes7() {
        AttributeMap atts = getAttrs();
        // url comes from attribute 216 and is kept apart from scriptUrl, which comes from
        // attribute 528.
        this.url = atts.getString(216, "");
        this.looping = atts.getBoolean(527, false);
        this.scriptUrl = atts.getString(528, "");
    }

    public boolean initFromStyle() {
        return looping;
    }

    public Object getCloseTag() {
        return this.script;
    }

    @Override
    public void onCleanup() {
        super.onCleanup();

    }

    @Override
    public void release() {
        super.release();

    }

    /**
     * Runs the script body, or opens the script URL when there is no body.
     */
    public void runScript() {
        HtmlPage pageContext = this.getDocument();
        // With a body set but no page or script engine, nothing runs and the URL is not opened.
        if (this.script != null) {
            if (pageContext != null && pageContext.script != null) {
                // The function is called with no arguments, with the global object as both its
                // scope and its this.
                if (this.script instanceof Function) {
                    ((Function) this.script).call(pageContext.script.js_context_, pageContext.script.glob_, pageContext.script.glob_, new Object[0]);
                } else if (script instanceof String) {
                    pageContext.script.parseScript(
                            this.script.toString(), false);
                }
            }
        } else {// url
            AttributeMap atts = getAttrs();
            // When handlePopMenuLink returns true, no link is opened.
            if (pageContext != null && !handlePopMenuLink(scriptUrl)) {
            	// Attribute 234 is parsed into the link's target.
            	String timer=atts.getString(234, "");
                HtmlAction actitem = buildUrlItem(scriptUrl, "", "", 
                		AppUtils.parseTarget(timer));
                pageContext.openLink(actitem, this, false, GaeaMain.getAppContext());
            }
        }
    }
}
