/*
 * Clear-all button handler for the push list. With no stored message ids it toasts a localized
 * no-messages notice; otherwise it shows a localized ask dialog in the global alert style.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xpush.core.AppContextHolder;

/**
 * Same flow as PushClearClickListener, and the same confirm action, ClearMessagesClickListener.
 */
final class PushClearAllClickListener implements View.OnClickListener {
    final PushListActivity activity;
    
    PushClearAllClickListener(PushListActivity activity2) {
        activity = activity2;
    }

    public void onClick(View v) {
        // Ids are read from the push database on each click, so the check sees messages stored
        // after the list was loaded.
        int[] ids = AppContextHolder.pushDb.getMessageIds();
        if (ids==null || ids.length<1){
            Toast.makeText(activity, AppUtils.getResourceId(activity, "R.string.exmobi_res_msg_nopushmessage"), Toast.LENGTH_SHORT).show();
        }
        else{
            //询问框
            ConfirmDialog dlg = new ConfirmDialog(activity, AlertType.ALERT_ASK, ThemeManager.localizeText("exmobi_res_push_clearlist", activity), ThemeManager.localizeText("exmobi_res_msg_ask", activity), GlobalConfig.getInstance().alertStyle);
            dlg.show();
            // The confirm action gets a new PushClearClickListener on the same activity, not this
            // object, and it is attached after the dialog is shown.
            dlg.setConfirmListener(new ClearMessagesClickListener(new PushClearClickListener(activity)));
        }
    }
}
