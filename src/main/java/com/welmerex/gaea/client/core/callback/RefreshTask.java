/*
 * Runnable that asks the view held by a DataMessage to re-render through notifyPageChange; the
 * PageStack owner is not used here.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.core.event.DataMessage;

final class RefreshTask implements Runnable {

    final PageStack owner;
    final DataMessage task;

    RefreshTask(PageStack owner, DataMessage task) {
        super();
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        // 通知更新界面
        task.view.notifyPageChange();
    }
}
