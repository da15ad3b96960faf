/*
 * Runnable holding a window message that, when run, dispatches it with code 1 through the shared
 * EventDispatcher, using the application context.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.WindowMessage;

final class SendMessageTask implements Runnable {

    final WindowMessage msg;
    final GifImageElement owner;

    SendMessageTask(GifImageElement owner, WindowMessage message) {
        this.owner = owner;
        this.msg = message;
    }

    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(1, this.msg, GaeaMain.getAppContext());
    }
}
