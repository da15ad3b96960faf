/*
 * Handler that dismisses the push list's progress dialog on MSG_DISMISS_DIALOG, but only when the
 * dialog exists and is showing; any other message is ignored.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.os.Message;

final class PushDialogHandler extends Handler {
    final PushListActivity activity;
    
    PushDialogHandler(PushListActivity activity2) {
        activity = activity2;
    }
    @Override
    public void handleMessage(Message msg) {
        
        if ((msg.what == PushListActivity.MSG_DISMISS_DIALOG) && (activity.progressDialog != null)&& activity.progressDialog.isShowing()){
            activity.progressDialog.dismiss();
        }
    }
}
