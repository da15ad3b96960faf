/*
 * Confirm listener for DownloadPromptClickListener's dialog. It calls SrvManager.requestSetup with
 * currentApp's appId, version and startPage, and does nothing while currentApp is null.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

import com.welmerex.gaea.client.appmgr.SrvManager;

final class ShareAppClickListener implements OnClickListener
{
    ShareAppClickListener(DownloadPromptClickListener downloadpromptclicklistener)
    {
    	owner = downloadpromptclicklistener;
    }

    public void onClick(View v)
    {
        if (NativeAppDetialActivity.currentApp != null)
        {
            SrvManager.requestSetup(NativeAppDetialActivity.currentApp.appId, NativeAppDetialActivity.currentApp.version, NativeAppDetialActivity.currentApp.startPage);
        }
    }
    final DownloadPromptClickListener owner;

}
