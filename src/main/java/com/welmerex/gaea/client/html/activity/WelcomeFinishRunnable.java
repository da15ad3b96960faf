/*
 * Finishes the static WelcomActivity instance if one is set and then clears it, so a second run
 * does nothing.
 */
package com.welmerex.gaea.client.html.activity;

final class WelcomeFinishRunnable implements Runnable {
	
	final WelcomActivity activity;
	
	WelcomeFinishRunnable (WelcomActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (WelcomActivity.instance != null) {
			WelcomActivity.instance.finish();
			WelcomActivity.instance = null;
		}
	}
}
