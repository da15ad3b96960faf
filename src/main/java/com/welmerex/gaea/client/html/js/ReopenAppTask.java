/*
 * Dispatches the open message carrying an app id, with the fixed first argument 0 and the desktop
 * activity as context. RestartAppTask posts this task after dispatching its own message.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.StringMessage;

final class ReopenAppTask implements Runnable {
    final RestartAppTask outer;
    final StringMessage openEvent;
    
    ReopenAppTask(RestartAppTask main, StringMessage openEvent){
        this.outer = main;
        this.openEvent = openEvent;
    }
    
    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(
        		0, openEvent, GaeaMain.getDeskTopActivity());
    }
}
