/*
 * Runnable that, only while the downloading tab is not selected, asks the client manager for
 * download items and switches to the downloaded tab when that list is empty.
 */
package com.welmerex.gaea.client.html.activity;

import java.util.List;

import com.welmerex.gaea.client.appmgr.ClientManager;

final class EmptyDownloadCheckTask implements Runnable {
	final DownLoadManagerActivity activity;
	
	EmptyDownloadCheckTask(DownLoadManagerActivity activity2) {
        activity = activity2;
    }
	
	public void run() {
		if (!activity.downloadingTabSelected) { // 如果当前不在下载信息，则
			ClientManager clientMgr = ClientManager.getInstance(null);
			List<?> array = clientMgr.getDownloadItems(0);
			int sz = array.size();
			if (sz == 0) { //显示为空
				activity.showDownloadedTab();
				return;
			}
		}
	}
	
}
