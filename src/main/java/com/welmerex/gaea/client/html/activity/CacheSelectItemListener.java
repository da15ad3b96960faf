package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

/**
 * Takes the cache threshold picked in the list dialog into the settings screen and shows it.
 */
final class CacheSelectItemListener implements DialogInterface.OnClickListener {
	final CacheSelectDialogListener owner;

	CacheSelectItemListener(CacheSelectDialogListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.cacheThreshold = SettingActivity.cacheTypes[which];
		owner.activity.cacheText.setText(owner.activity.cacheThreshold);
		dialog.dismiss();
	}
}
