/*
 * Hides the screen's page, then dispatches a hidden activity state for it with the screen's canvas
 * id as mode; the steps are the same as in ScreenLoadTask.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;

final class ScreenRefreshTask implements Runnable {
    final ScreenView screenView;

    ScreenRefreshTask(ScreenView screenView) {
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
