/*
 * Dispatches a hidden activity state for the screen's page, with the canvas id as mode, without
 * first hiding the page itself.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;

final class ScreenNotifyTask implements Runnable {
    final ScreenView screenView;

    ScreenNotifyTask(ScreenView screenView) {
        this.screenView = screenView;
    }

    public void run() {
        ActivityState evt = new ActivityState();
        evt.params = null;
        evt.hidden = true;
        evt.mode = screenView.canvasId;
        evt.htmlNode = screenView.page;
        GaeaMain.getInstance().dispatchActivityState(evt);
    }
}
