/*
 * Handler tied to a GIF image element. Every message either pushes a fresh activity state for the
 * element's page or stops the element's loader. If the page is missing or inactive, it calls
 * cancelLoader. If the page is active and not transitioning, it stamps ViewElement.lastUpdateTime
 * and dispatches an ActivityState for the page, unless the page stack's current page is blocked.
 * An active page that is transitioning leaves it doing nothing.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;

final class ViewRefreshHandler extends Handler {

    final GifImageElement view;

    ViewRefreshHandler(GifImageElement view) {
        // The no-argument Handler constructor binds messages to the Looper of the thread that
        // builds this handler.
        super();
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        HtmlPage page = this.view.getDocument();
        if (page != null && page.isActive) {
            HtmlPage page2 = null;
            page2 = this.view.getDocument();
            // Because the page is already known to be active, this returns exactly when the page
            // is transitioning.
            if (!(page2 == null || (page2.isActive && !page2.isTransitioning))) {
                return;
            }
            ViewElement.lastUpdateTime = System.currentTimeMillis();
            ActivityState state = new ActivityState();
            HtmlPage htmlPage = page2;
            state.params = null;
            state.htmlNode = htmlPage;
            PageStack page3 = (PageStack) EventDispatcher.getInstance().getHandler(0);
            // A missing stack, current page or inner page counts as not blocked, so the state is
            // still dispatched.
            if (page3 == null || page3.currentPage() == null || page3.currentPage().getCurrentPage() == null || !page3.currentPage().getCurrentPage().isBlocked) {
                GaeaMain.getInstance().dispatchActivityState(state);
                return;
            }
            return;
        }
        this.view.cancelLoader();
    }
}
