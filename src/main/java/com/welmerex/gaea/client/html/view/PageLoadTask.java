/*
 * Opens a URL on a page when run. The target is parsed from attribute 234, the action is built
 * through the loader's buildUrlItem, and pageContext.openLink opens it with view as the source.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * page loading tasks
 */
final class PageLoadTask implements Runnable {
    final TextAreaView loader;
    final AttributeMap attributes;
    final String pageUrl;
    final HtmlPage pageContext;
    final ViewElement view;
    PageLoadTask(TextAreaView loader, AttributeMap attributes,
                 String pageUrl, HtmlPage pageContext, ViewElement view) {
        this.loader = loader;
        this.attributes = attributes;
        this.pageUrl = pageUrl;
        this.pageContext = pageContext;
        this.view = view;
    }

    @Override
    public void run() {
        // Attribute 234 is read when the task runs, not when it is built.
        short pos = AppUtils.parseTarget(this.attributes.getString(
                234, ""));
        HtmlAction actionItem = loader.buildUrlItem(
                pageUrl, "", "", pos);
        this.pageContext.openLink(actionItem, view, false, GaeaMain.getAppContext());
    }
}
