/*
 * Finds the page to resume from the page stack registered as handler 0, shows that page again if
 * it is an overlay, and dispatches a paused and hidden activity state for it. When the current
 * page is an alert dialog, the page just below it in the stack is used instead.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.AlertDialogView;
import com.welmerex.gaea.client.html.HtmlPage;

final class ScreenRequestTask implements Runnable {
    final ScreenView screenView;

    ScreenRequestTask(ScreenView screenView) {
        this.screenView = screenView;
    }

    public void run() {
        HtmlPage node = null;

        // Handler 0 is cast to PageStack. With no handler or no current stack, node stays null and
        // the state below is sent with a null node.
        PageStack object = (PageStack) EventDispatcher.
                getInstance().getHandler(0);
        if ((object != null) && (object.currentPage() != null)) {
            PageStack2 stack = object.currentPage();
            HtmlPage current = stack.getCurrentPage();
            if ((current != null)
                    && ((current instanceof AlertDialogView))) {
                // The page below the dialog is picked by index; e.g. currentIndex 2 in a stack of
                // 3 picks index 1, while currentIndex 0 gives -1 and keeps the dialog itself.
                int targetIndex = object.currentPage().currentIndex - 1;
                if ((targetIndex >= 0) && (targetIndex < stack.getPageCount())) {
                    HtmlPage prev = (HtmlPage) stack.pageStack.get(targetIndex);
                    node = prev;
                } else {
                    node = current;
                }
            } else {
                node = current;
            }
            // Only overlay pages are shown again before the state is sent.
            if ((node != null)
                    && (node.isOverlay)) {
                GaeaMain.getInstance().showPageView(node);
            }
        }

        ActivityState evt = new ActivityState();
        evt.htmlNode = node;
        evt.params = null;
        evt.paused = true;
        evt.hidden = true;
        GaeaMain.getInstance().dispatchActivityState(evt);
    }
}
