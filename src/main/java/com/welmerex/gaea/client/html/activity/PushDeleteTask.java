/*
 * Runnable that holds one push message and removes it from the list activity's adapter when run.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.xpush.model.PushMessage;

final class PushDeleteTask implements Runnable {
    final PushListActivity activity;
    final PushMessage message;
    PushDeleteTask(PushListActivity activity2, PushMessage aMessage) {
        activity = activity2;
        message = aMessage;
    }
    public void run() {
        activity.adapter.remove(message);
    }
}
