/*
 * Task that, when run, calls GaeaMain.setComponentEnabled with true for the page it was built
 * with, so it can be posted rather than called inline.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;

final class RefreshScreenTaskRunnable implements Runnable {
  final GaodeMapElement owner;
  final HtmlPage screen;

  RefreshScreenTaskRunnable(GaodeMapElement owner, HtmlPage screen) {
    this.owner = owner;
    this.screen = screen;
  }

  @Override
  public void run() {
    GaeaMain.getInstance().setComponentEnabled(true, this.screen);
  }
}
