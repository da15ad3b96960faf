/*
 * Shows an info alert with the localized uninstall-failure and tip texts, using the uninstall
 * thread's context. UninstallThread posts it when a non-silent uninstall fails.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

final class UninstallFailRunnable implements Runnable {

	final UninstallThread owner;
	
	UninstallFailRunnable(UninstallThread owner) {
		this.owner = owner;
	}
		
	@Override
	public void run(){
		AppUtils.showAlert(AlertType.ALERT_INFO, ThemeManager.localizeText(
				"EXMOBI_RES_MSG_UNINSTAFAIL", owner.context), ThemeManager
				.localizeText("EXMOBI_RES_MSG_TIP", owner.context), "",
				owner.context);
	}
}
