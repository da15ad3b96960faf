/*
 * Asks before clearing the push message list. It reads all message ids from the push database,
 * toasts a localized notice when there are none, and otherwise opens an ask dialog with localized
 * title and text in the global alert style.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xpush.core.AppContextHolder;

final class PushClearClickListener implements View.OnClickListener {
    final PushListActivity activity;
    PushClearClickListener(PushListActivity activity2) {
        activity = activity2;
    }

    public void onClick(View v) {
        int[] ids = AppContextHolder.pushDb.getMessageIds();
        // A null array and a zero-length one are treated alike, so the dialog never opens when
        // there is nothing to clear.
        if (ids==null || ids.length<1){
            Toast.makeText(activity, AppUtils.getResourceId(activity, "R.string.exmobi_res_msg_nopushmessage"), Toast.LENGTH_SHORT).show();
        }
        else{
            //询问框
            ConfirmDialog dlg = new ConfirmDialog(activity, AlertType.ALERT_ASK, ThemeManager.localizeText("exmobi_res_push_clearlist", activity), ThemeManager.localizeText("exmobi_res_msg_ask", activity), GlobalConfig.getInstance().alertStyle);
            // The dialog is shown before the listener is attached; the delete itself happens in
            // ClearMessagesClickListener.
            dlg.show();
            // The confirm action receives this listener, whose activity field refers to the push
            // list screen.
            dlg.setConfirmListener(new ClearMessagesClickListener(this));
        }
    }
}
