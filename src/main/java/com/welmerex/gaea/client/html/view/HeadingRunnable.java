/*
 * Defers a call to the heading view's runPending until this runnable is executed.
 */
package com.welmerex.gaea.client.html.view;

final class HeadingRunnable implements Runnable {
  final HeadingView heading;

  HeadingRunnable(HeadingView heading) {
    this.heading = heading;
  }

  @Override
  public void run() {
    heading.runPending();
  }
}
