/*
 * Close action for the recording screen. While a recording is paused, it shows a localized ask
 * dialog and leaves the close to RecordCloseConfirmListener; in any other state it finishes the
 * activity at once.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;

final class RecordCloseListener implements View.OnClickListener {
    final RecordActivity activity;
    
    RecordCloseListener(RecordActivity activity2) {
        activity = activity2;
    }
    @Override
    public void onClick(View v) {
        if((activity.paused)){
            // 询问对话框
            ConfirmDialog dlg = new ConfirmDialog(activity, AlertType.ALERT_ASK,ThemeManager.localizeText("exmobi_record_close", activity),ThemeManager.localizeText("exmobi_res_msg_ask", activity), GlobalConfig.getInstance().alertStyle);
            dlg.show(); 
            dlg.setConfirmListener(new RecordCloseConfirmListener(this));
        }else{
            activity.finish();
        }
    }
}
