/*
 * Reads two attributes from its element at construction and hands them to the owning page: key 216
 * is decoded into pageToken and key 234 is parsed into windowFlag. It draws nothing and reports
 * zero for every dimension.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

public class TitledView extends ViewElement {
    private String subtitleText;
    private String titleText;

    public TitledView(HtmlElement el) {
        super(el);
        applyAttributes();
    }

    private void applyAttributes() {
        HtmlElement el = this.elementSource;
        this.titleText = el.attributes.getString(216, "");
        this.subtitleText = el.attributes.getString(234, "");
        HtmlPage page = getDocument();
        // Empty or missing values leave the page's fields untouched.
        if (this.titleText != null && this.titleText.length() > 0) {
            page.pageToken = AppUtils.decode(this.titleText);
        }
        if (this.subtitleText != null && this.subtitleText.length() > 0) {
            page.windowFlag = AppUtils.parseTarget(this.subtitleText);
        }
    }

    @Override
    public int resolveIntValue(int dimen, Context context) {
        return 0;
    }

    @Override
    public void onDraw(Painter painter, Rect2 r, Context context, SettingsHolder handler) {
    }
}
