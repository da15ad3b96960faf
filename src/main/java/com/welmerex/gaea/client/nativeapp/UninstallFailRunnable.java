/*
 * Shows an info alert saying an uninstall failed. The message and title are localized against the
 * remove task's context, and an empty string is passed as the fourth argument.
 */
package com.welmerex.gaea.client.nativeapp;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

final class UninstallFailRunnable implements Runnable {

    final RemoveAppTask runnerHost;

    UninstallFailRunnable(RemoveAppTask removeapptask) {
        runnerHost = removeapptask;
    }

    @Override
    public void run() {
        AppUtils.showAlert(AlertType.ALERT_INFO, ThemeManager.localizeText("exmobi_RES_MSG_UNINSTAFAIL", runnerHost.context), ThemeManager.localizeText("EXMOBI_RES_MSG_TIP", runnerHost.context), "", runnerHost.context);
    }
}
