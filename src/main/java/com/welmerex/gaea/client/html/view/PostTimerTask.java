/*
 * TimerTask whose run, on the timer thread, posts a ResetTask to AppUtils.handler.
 */
package com.welmerex.gaea.client.html.view;

import java.util.TimerTask;

import com.welmerex.gaea.client.image.AppUtils;

final class PostTimerTask extends TimerTask {
    final DragRefreshView owner;

    PostTimerTask(DragRefreshView dragRefreshView) {
        owner = dragRefreshView;
    }

    @Override
    public void run() {
        AppUtils.handler.post(new ResetTask(this));
    }
}
