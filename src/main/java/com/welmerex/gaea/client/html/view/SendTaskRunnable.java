/*
 * Task that dispatches its WindowMessage on EventDispatcher channel 1 with the application
 * context, letting a LineItemView post the dispatch instead of running it immediately.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.WindowMessage;

final class SendTaskRunnable implements Runnable {
  final LineItemView owner;
  final WindowMessage message;

  SendTaskRunnable(LineItemView owner, WindowMessage message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void run() {
    EventDispatcher.getInstance().dispatch(1, this.message, GaeaMain.getAppContext());
  }
}
