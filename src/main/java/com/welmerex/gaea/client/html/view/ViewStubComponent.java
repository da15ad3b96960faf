/*
 * Placeholder element that draws nothing and only reserves height. The height comes from attribute
 * 205 when it parses to a positive size. Otherwise it is a dp conversion of an integer read from a
 * ViewManager node matched by view id, app id and attribute 203. Each layout resets the width to 0
 * and restores the height.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

public class ViewStubComponent extends ViewElement {
  private int viewIndex;
  private int fallbackSize;

  public ViewStubComponent(HtmlElement element) {
    super(element);
    this.resolveViewIndex();
    int size = AppUtils.parseSize(this.getAttrs().getString(205, ""), this.isFormMode(), true, this.getDisplayMode(), 0);
    // A non-positive parsed size is mapped to -1, which selects the node-derived height below.
    if (size <= 0) {
      size = -1;
    }

    if (size == -1) {
      // viewIndex stays 0 when no node matched, so the height then comes from dp(0).
      this.fixedHeight = AppUtils.dp(this.viewIndex);
      this.fallbackSize = this.fixedHeight;
    } else {
      this.fallbackSize = size;
    }

  }

  private void resolveViewIndex() {
    HtmlPage page = this.getDocument();
    // The node is looked up by this element's view id, the page's appId and attribute 203, and its
    // first int attribute becomes viewIndex.
    int index = ViewManager.getInstance().getViewId(this);
    String key = this.getAttrs().getString(203, "");
    ViewNode node = ViewManager.getInstance().findNode(index, page.appId, key);
    if (node != null) {
      this.viewIndex = node.attributes.getInt(0);
    }

  }

  @Override
  public int resolveIntValue(int dimension, Context context) {
    // Dimension 1 returns the height; every other value returns the width.
    return dimension == 1 ? this.fixedHeight : this.leftOffset;
  }

  @Override
  public void onLayout(int x, int y, int width, int height, Context context) {
    // Layout resets width to 0 and height to fallbackSize, which holds the node height when that
    // height was used.
    this.leftOffset = 0;
    this.fixedHeight = this.fallbackSize;
  }

  @Override
  public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
  }
}
