/*
 * Hides the screen's page through the application, then dispatches a hidden activity state whose
 * mode is the screen's canvas id and whose node is the page.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;

final class ScreenLoadTask implements Runnable {
    final ScreenView screenView;

    ScreenLoadTask(ScreenView screenView) {
        this.screenView = screenView;
    }

    public void run() {
        GaeaMain.getInstance().hidePage(screenView.page);

        ActivityState evt = new ActivityState();
        evt.params = null;
        evt.hidden = true;
        evt.mode = screenView.canvasId;
        evt.htmlNode = screenView.page;
        GaeaMain.getInstance().dispatchActivityState(evt);
    }
}
