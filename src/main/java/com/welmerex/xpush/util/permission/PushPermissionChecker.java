package com.welmerex.xpush.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.core.AppContextHolder;

/**
 * Checks that the client holds the permissions the push services need.
 */
public class PushPermissionChecker {
	static final String[] PERMISSIONS = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED };

	/** False, with the first missing permission logged, when one is not granted. */
	public boolean check() {
		Context context = AppContextHolder.context != null ? AppContextHolder.context : GaeaMain.getAppContext();
		if (context == null) {
			return false;
		}
		for (int i = 0; i < PERMISSIONS.length; i++) {
			if (context.checkCallingOrSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
				Log2.logDebug("xpush============> permission missing: " + PERMISSIONS[i]);
				return false;
			}
		}
		return true;
	}
}
