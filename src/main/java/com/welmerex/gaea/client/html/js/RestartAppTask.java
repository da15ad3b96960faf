/*
 * Restarts the app shown on the current page in two steps. It first dispatches an ExtraMessage
 * through the handler registered under 0, then posts a ReopenAppTask that dispatches a
 * StringMessage carrying the saved app id. The reopen goes to AppUtils.handler as a separate task
 * instead of running inline.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ExtraMessage;
import com.welmerex.gaea.client.core.event.StringMessage;
import com.welmerex.gaea.client.image.AppUtils;

final class RestartAppTask implements Runnable {
    final JSUtil jsUtil;
    
    RestartAppTask(JSUtil jsutil){
        this.jsUtil = jsutil;
    }
    
    @Override
    public void run(){
        PageStack pageStack = (PageStack) EventDispatcher
                .getInstance().getHandler(0);
        PageStack2 page = pageStack.currentPage();
        if (page != null) {
            // The id is captured before the first dispatch, so the reopen uses the app that was
            // current at the start. Nothing happens when there is no current page.
            String id = page.appId;
            ExtraMessage em = new ExtraMessage();
            EventDispatcher.getInstance().dispatch(
                    0, em, GaeaMain.getAppContext());
            StringMessage openEvent = new StringMessage(id);
            AppUtils.handler.post(new ReopenAppTask(this, openEvent));
        }
    }
}
