package com.welmerex.xpush.manager;

import com.welmerex.xpush.core.AppContextHolder;

/**
 * The apps registered for push on this device: an app taken off (uninstalled) is removed from
 * the push database.
 */
public class OwnerManager {
	public static OwnerManager instance = new OwnerManager();
	/** True while at least one app is registered for push. */
	public static boolean pushEnabled = AppContextHolder.pushDb.getAll().size() > 0;

	public void removeApp(String appId) {
		AppContextHolder.pushDb.removeApp(appId);
		pushEnabled = AppContextHolder.pushDb.getAll().size() > 0;
	}
}
