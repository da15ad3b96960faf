/*
 * On a tap, shuts down the engine through ExMobiEngine.exit for this activity and then clears the
 * activity's initialized flag.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.export.ExMobiEngine;

final class ExitClickListener implements View.OnClickListener {
	
	final ExmobiMainTestActivity activity;
	
	ExitClickListener (ExmobiMainTestActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ExMobiEngine.exit(activity);
		activity.initialized = false;
	}
}
