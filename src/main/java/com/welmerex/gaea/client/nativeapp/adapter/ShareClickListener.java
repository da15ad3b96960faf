/*
 * Confirm handler for DownloadClickListener's dialog. It reads that listener's appInfo and, if it
 * is not null, asks SrvManager to set up the app by id, version and start page.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.appmgr.SrvManager;

final class ShareClickListener implements View.OnClickListener {
    final DownloadClickListener holder;

    ShareClickListener(DownloadClickListener holder) {
    	this.holder = holder;
    }

	@Override
	public void onClick(View v) {
        if (holder.appInfo != null) {
            SrvManager.requestSetup(holder.appInfo.appId,
                    holder.appInfo.version, holder.appInfo.startPage);
        }
	}

}
