/*
 * Line item view with line type 0 that styles itself while being constructed. It asks the
 * ViewManager for a node matched by this view's id, the page's app id and the string in attribute
 * 203, and passes that node to applyStyle.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.view.ViewManager;

public class CameraMenuView extends LineItemView {

    public CameraMenuView(HtmlElement elemView) {
        super(elemView);
        this.lineType = 0;
        loadAttributes2();
    }

    @Override
    public void loadAttributes2() {
        HtmlPage hpage = getDocument();
        int id = ViewManager.getInstance().getViewId(this);
        // A missing attribute 203 becomes an empty string, so findNode never receives null for it.
        String src = getAttrs().getString(203, "");

        super.applyStyle(ViewManager.getInstance().findNode(id, hpage.appId, src));
    }

    @Override
    public void release() {
        super.release();
    }
}
