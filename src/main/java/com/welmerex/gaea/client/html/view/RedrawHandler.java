/*
 * On each message, it clears the page's enabled flag and continues animateScroll while a redraw is
 * pending. Otherwise it re-enables the page and clears scrollDirty.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

final class RedrawHandler extends Handler {
  final SlidePageView page;

  RedrawHandler(SlidePageView page) {
    this.page = page;
  }

  @Override
  public void handleMessage(Message message) {
    super.handleMessage(message);
    this.page.enabled = false;
    if (this.page.redrawPending) {
      this.page.animateScroll();
    } else {
      this.page.enabled = true;
      this.page.scrollDirty = false;
    }

  }
}
