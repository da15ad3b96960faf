/*
 * Runnable that clears the shared static HtmlPage.isBusy flag, releasing the page's busy state
 * when it runs.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.html.HtmlPage;

final class GMapResetTask implements Runnable{
	
	final GMapActivity activity;
	
	GMapResetTask(GMapActivity a){
	    activity = a;
	}

	@Override
	public void run() {
		// 解除页面的忙碌状态
		HtmlPage.isBusy = false;
    }
}
