/*
 * Click handler that asks for confirmation before setting up the current app. It shows a
 * question-type ConfirmDialog with a localized title and message. The dialog's confirm button runs
 * ShareAppClickListener, which calls SrvManager.requestSetup for currentApp.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

final class DownloadPromptClickListener implements OnClickListener
{
	final NativeAppDetialActivity activity;
	
    DownloadPromptClickListener(NativeAppDetialActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View view)
    {
        // The dialog also receives the appId from GlobalConfig, not the one in the detail screen's
        // currentApp.
        ConfirmDialog dlg = new 
        ConfirmDialog(activity, AlertType.ALERT_ASK,
                ThemeManager.localizeText(
                "exmobi_nativeshare_downloadapp"
                , activity),
                ThemeManager.localizeText(
                "exmobi_res_msg_ask"
                , activity),
                GlobalConfig.getInstance().appId);
   
        dlg.show();
        dlg.setConfirmListener(new ShareAppClickListener(this));
    }
}
