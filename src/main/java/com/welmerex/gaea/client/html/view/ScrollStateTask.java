package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ShowEvent;

/**
 * Reacts to a change of the screen's height, given the old height (scrollY) and the new one
 * (lastScrollY), as the soft keyboard shows or hides.
 */
final class ScrollStateTask implements Runnable {
    final ScreenView screenView;
    final int scrollY;
    final int lastScrollY;

    ScrollStateTask(ScreenView screenView, int scrollY, int lastScrollY) {
        this.screenView = screenView;
        this.scrollY = scrollY;
        this.lastScrollY = lastScrollY;
    }

    public void run() {
        int currentY = this.scrollY;

        // A shrink while the input shows marks the screen as resized and sends a show event with
        // the input's rect and the new bottom, so the element kind holding the input scrolls it
        // into view.
        if ((currentY > 0) && (currentY > this.lastScrollY)) {
            if (screenView.inputVisible) {
                screenView.resized = true;

                ShowEvent evt = new ShowEvent();
                evt.x = screenView.inputRect.x;
                evt.y = screenView.inputRect.y;
                evt.width = screenView.inputRect.width;
                evt.height = screenView.inputRect.height;

                evt.bottom = this.lastScrollY;
                evt.scrollY = this.scrollY;

                evt.elementType = screenView.elementKind;
                evt.autoScroll = true;

                // Dispatched quietly on channel 0 with the app context.
                EventDispatcher.getInstance().dispatchQuiet((short) 0, evt, GaeaMain.appContext);
            }
        }

        // A growth on a phone reports the page hidden, unless the new height is the base height.
        if ((currentY > 0) && (currentY < this.lastScrollY)
                && !GlobalConfig.getInstance().isTablet && (this.lastScrollY != screenView.baseHeight)) {
            ActivityState evt = new ActivityState();
            evt.params = null;
            evt.hidden = true;
            evt.mode = screenView.canvasId;
            evt.htmlNode = screenView.page;
            GaeaMain.getInstance().dispatchActivityState(evt);
        }

        // On tablets an active page without skipRefresh is reported hidden on every run, whatever
        // the scroll direction.
        if ((screenView.page != null) && (GlobalConfig.getInstance().isTablet)
                && !screenView.page.skipRefresh) {
            if (screenView.page.isActive) {
                ActivityState evt = new ActivityState();
                evt.params = null;
                evt.hidden = true;
                evt.mode = screenView.canvasId;
                evt.htmlNode = screenView.page;
                GaeaMain.getInstance().dispatchActivityState(evt);
            }
        }
    }
}
