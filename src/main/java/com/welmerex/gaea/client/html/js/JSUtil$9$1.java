package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.StringMessage;

final class JSUtil$9$1 implements Runnable {
    final JSUtil$9 outer;
    final StringMessage openEvent;
    
    JSUtil$9$1(JSUtil$9 main, StringMessage openEvent){
        this.outer = main;
        this.openEvent = openEvent;
    }
    
    @Override
    public void run() {
        // Reopens the app using the desktop activity rather than the application context.
        EventDispatcher.getInstance().dispatch(
        		0, openEvent, GaeaMain.getDeskTopActivity());
    }
}
