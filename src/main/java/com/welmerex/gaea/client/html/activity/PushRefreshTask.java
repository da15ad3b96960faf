/*
 * Runnable that reloads the push messages, then asks the handler to dismiss the progress dialog 50
 * ms later through MSG_DISMISS_DIALOG.
 */
package com.welmerex.gaea.client.html.activity;

final class PushRefreshTask implements Runnable {
    final PushListActivity activity;
    
    PushRefreshTask(PushListActivity activity2) {
        activity = activity2;
    }
    
    public void run() {
        activity.loadMessages();
        activity.handler.sendEmptyMessageDelayed(PushListActivity.MSG_DISMISS_DIALOG, 50);
    }
}
