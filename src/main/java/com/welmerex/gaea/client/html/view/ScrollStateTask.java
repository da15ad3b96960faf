package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ShowEvent;

/**
 * Reacts to a scroll change, given the new and the previous vertical offset.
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

        // A downward scroll (for example 0 to 120) while the keyboard is open marks the screen as
        // resizing and sends a show event with its bounds and content size.
        if ((currentY > 0) && (currentY > this.lastScrollY)) {
            if (screenView.keyboardOpen) {
                screenView.resizing = true;

                ShowEvent evt = new ShowEvent();
                evt.x = screenView.rect.x;
                evt.y = screenView.rect.y;
                evt.width = screenView.rect.width;
                evt.height = screenView.rect.height;

                evt.previousScrollY = this.lastScrollY;
                evt.scrollY = this.scrollY;

                evt.contentHeight = screenView.contentHeight;
                evt.contentWidth = screenView.contentWidth;

                // Dispatched quietly on channel 0 with the app context.
                EventDispatcher.getInstance().dispatchQuiet((short) 0, evt, GaeaMain.appContext);
            }
        }

        // An upward scroll on a phone reports the page hidden, unless the previous offset equals
        // the saved offset.
        if ((currentY > 0) && (currentY < this.lastScrollY)
                && !GlobalConfig.getInstance().isTablet && (this.lastScrollY != screenView.savedScrollY)) {
            ActivityState evt = new ActivityState();
            evt.params = null;
            evt.hidden = true;
            evt.mode = screenView.viewMode;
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
                evt.mode = screenView.viewMode;
                evt.htmlNode = screenView.page;
                GaeaMain.getInstance().dispatchActivityState(evt);
            }
        }
    }
}
