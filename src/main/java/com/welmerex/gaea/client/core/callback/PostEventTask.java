/*
 * Runnable that builds an ActivityState with no params for one HtmlPage and hands it to GaeaMain's
 * dispatchActivityState.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.html.HtmlPage;

final class PostEventTask implements Runnable {

    final PageStack2 owner;
    final HtmlPage page;

    PostEventTask(PageStack2 owner, HtmlPage page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        // A new event is built on each run, so repeated posts never share one object.
        ActivityState hideEvent = new ActivityState();
        hideEvent.params = null;
        hideEvent.htmlNode = page;
        GaeaMain.getInstance().dispatchActivityState(hideEvent);
    }
}
