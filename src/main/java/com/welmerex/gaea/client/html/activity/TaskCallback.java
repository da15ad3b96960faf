package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.appmgr.DownloadItem;

/**
 * Callback for a view showing download items, so it can be refreshed or have items added and
 * removed.
 */
public interface TaskCallback {
	/**
	 * 刷新
	 */
	public void refresh();
	
	/**
	 * 添加一个下载项
	 * @param item
	 */
	public void add(DownloadItem item);
	
	/**
	 * 删除一个下载项
	 * @param item
	 */
	public void remove(DownloadItem item);

}
