/*
 * TimerTask started by scheduleAutoRelease. When it fires on the Timer's thread, it posts an
 * ItemElement built from itself to AppUtils.handler.
 */
package com.welmerex.gaea.client.html.view.list;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.TimerTask;

final class ReleaseTimerTask extends TimerTask {
	final ListView2 list;

	ReleaseTimerTask(ListView2 list) {
		super();
		this.list = list;
	}

	@Override
	public void run() {
		AppUtils.handler.post(new ItemElement(this));
	}
}
