package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Context;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * A system yes/no dialog: OK hands target (the confirmed script command) to LogicManager through
 * ConfirmClickListener, cancel only closes it (CancelClickListener).
 */
public class AlertDialogHelper {
	public String target;

	public AlertDialogHelper(String target) {
		this.target = target;
	}

	public void show(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(AppUtils.getLocalizedString("exmobi_ok", context), new ConfirmClickListener(this))
				.setNegativeButton(AppUtils.getLocalizedString("exmobi_cancel", context), new CancelClickListener(this))
				.show();
	}
}
