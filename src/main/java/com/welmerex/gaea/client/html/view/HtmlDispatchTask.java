/*
 * When run, sends the application an activity state whose node is the page passed as the
 * constructor's second argument, with params cleared.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.html.HtmlPage;

final class HtmlDispatchTask implements Runnable {
    final BlockView request;
    final HtmlPage target;

    HtmlDispatchTask(BlockView target, HtmlPage page) {
        this.request = target;
        this.target = page;
    }

    public void run() {
        ActivityState evt = new ActivityState();

        evt.params = null;
        evt.htmlNode = target;
        GaeaMain.getInstance().dispatchActivityState(evt);
    }
}
