/*
 * Timer task that asks a BaiduLocator for another fix on each run through reportLocation. It
 * ignores the return code and prints any exception so the Timer thread keeps running.
 */
package com.welmerex.xloc.locate;

import java.util.TimerTask;

class PositionTimerTask extends TimerTask {
	final BaiduLocator bdLocator2;

	public PositionTimerTask(BaiduLocator bdLocator2) {
		this.bdLocator2 = bdLocator2;
	}

	@Override
	public void run() {
		try {
			this.bdLocator2.reportLocation();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
