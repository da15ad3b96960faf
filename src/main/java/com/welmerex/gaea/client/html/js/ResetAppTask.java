/*
 * When run, hands an app-info reset event to the shared event dispatcher with the fixed first
 * argument 1 and the application context.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.AppInfoEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;

final class ResetAppTask implements Runnable {
    final JSUtil jsUtil;
    final AppInfoEvent resetAppEvent;
    
    ResetAppTask(JSUtil jsutil, AppInfoEvent resetAppEvent){
        this.jsUtil = jsutil;
        this.resetAppEvent = resetAppEvent;
    }
    
    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(1, resetAppEvent, GaeaMain.getAppContext());
    }
}
