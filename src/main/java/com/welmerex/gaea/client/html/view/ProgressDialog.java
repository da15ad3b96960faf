package com.welmerex.gaea.client.html.view;

import android.content.Context;

/**
 * The spinner dialog a script's progress bar shows.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Shows the dialog for true and hides it for false.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			show();
		} else {
			hide();
		}
	}
}
