/*
 * Overrides dispatchMessage, so every message, whatever its code, stops the idle countdown and
 * calls onIdleTimeout; handleMessage and posted callbacks are bypassed.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.os.Message;

final class ResumeHandler extends Handler {

	final PhotoActivity activity;
	ResumeHandler(PhotoActivity photoActivity) {
		super();
		this.activity = photoActivity;
	}

	@Override  
	public void dispatchMessage(Message paramMessage){			
		activity.countingDown = false;				
		activity.onIdleTimeout();				
		return;
	}
}
