/*
 * Refreshes the canvas of the page's secondary screen with a running and ready activity state for
 * this screen's canvas id. It does nothing when the page or its secondary screen is null.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ActivityState;

final class ScreenPostLoadTask implements Runnable {
    final ScreenView screenView;

    ScreenPostLoadTask(ScreenView screenView) {
        this.screenView = screenView;
    }

    public void run() {
        if ((screenView.page != null) && (screenView.page.secondaryScreen != null)) {
            ActivityState evt = new ActivityState();

            evt.params = null;
            evt.mode = screenView.canvasId;
            evt.running = true;
            evt.ready = true;
            evt.htmlNode = screenView.page;
            screenView.page.secondaryScreen.getCanvas().refresh(evt);
        }
    }
}
