/*
 * Timer task that forwards the GpsLocator2 deadline to onTimeout on the Timer thread, printing any
 * exception instead of letting it end that thread.
 */
package com.welmerex.xloc.locate;

import java.util.TimerTask;

/**
 * 定位超时结果发送任务
 * 
 * 
 */
class GpsTimeoutTask extends TimerTask {

	final GpsLocator2 locator;

	/**
	 * 定位超时结果发送
	 * 
	 * @param locator
	 */
	public GpsTimeoutTask(GpsLocator2 locator) {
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
