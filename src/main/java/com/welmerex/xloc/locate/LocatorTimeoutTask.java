/*
 * Timer task that forwards the BaiduLocator deadline to onTimeout on the Timer thread, printing
 * any exception instead of letting it end that thread.
 */
package com.welmerex.xloc.locate;

import java.util.TimerTask;

/**
 * 定位超时结果发送任务
 * 
 * 
 */
class LocatorTimeoutTask extends TimerTask {

	final BaiduLocator locator;

	/**
	 * 定位超时结果发送
	 * 
	 * @param locator
	 */
	public LocatorTimeoutTask(BaiduLocator locator) {
		this.locator = locator;
	}

	@Override
	public void run() {
		try {
			this.locator.onTimeout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
