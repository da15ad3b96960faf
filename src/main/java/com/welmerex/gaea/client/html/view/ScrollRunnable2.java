/*
 * Calls the slide page's awaitIdle whenever this runnable is executed.
 */
package com.welmerex.gaea.client.html.view;

final class ScrollRunnable2 implements Runnable {
  final SlidePageView page;

  ScrollRunnable2(SlidePageView page) {
    this.page = page;
  }

  @Override
  public void run() {
    this.page.awaitIdle();
  }
}
