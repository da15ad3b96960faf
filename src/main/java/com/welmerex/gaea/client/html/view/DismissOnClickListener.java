/*
 * Dialog button listener that dismisses the dialog it was built with, not the dialog passed to
 * onClick. The outer web client reference is only stored.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissOnClickListener implements
		DialogInterface.OnClickListener {
	final HtmlView.MyWebClient outer;
	final AlertDialog alertDialog;

	DismissOnClickListener(HtmlView.MyWebClient outer,
			AlertDialog alertDialog) {
		this.outer = outer;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		alertDialog.dismiss();
	}
}
