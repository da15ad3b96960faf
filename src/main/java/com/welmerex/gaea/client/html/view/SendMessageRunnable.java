/*
 * Task that dispatches its ViewUpdateMessage on EventDispatcher channel 0 with the application
 * context, letting a MenuView3 post the dispatch instead of running it immediately.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;

final class SendMessageRunnable implements Runnable {
  final MenuView3 owner;
  final ViewUpdateMessage message;

  SendMessageRunnable(MenuView3 owner, ViewUpdateMessage message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public void run() {
    EventDispatcher.getInstance().dispatch(0, this.message, GaeaMain.getAppContext());
  }
}
