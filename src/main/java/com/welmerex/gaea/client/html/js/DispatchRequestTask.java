/*
 * Wraps one request event in a Runnable so it can run later, when it hands the event to the shared
 * event dispatcher with the fixed first argument 3 and the application context.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.RequestEvent;

final class DispatchRequestTask implements Runnable {
    final JSUtil jsUtil;
    final RequestEvent httpReq;
    
    DispatchRequestTask(JSUtil jsutil, RequestEvent httpReq){
        this.jsUtil = jsutil;
        this.httpReq = httpReq;
    }
    
    @Override
    public void run() {
        EventDispatcher.getInstance().dispatch(
                3, httpReq, GaeaMain.getAppContext());
    }
}
