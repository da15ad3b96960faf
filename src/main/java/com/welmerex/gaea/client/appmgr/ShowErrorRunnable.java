/*
 * Shows an error for a task. It first lets the task show its address tip. Then, if the error has a
 * non-empty message, it sends an async info alert through handler 3 with a localized tip title,
 * setting the alert's result to the task's app id.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.conn.LatestClientInfo;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.JsCallMessage;

final class ShowErrorRunnable implements Runnable {

    final HttpRequestInfo task;
    final LatestClientInfo error;

    ShowErrorRunnable(HttpRequestInfo task, LatestClientInfo error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        task.showAddressTip(error);

        // A null or empty message skips the alert; the address tip is shown either way.
        if (error.errorMessage != null && error.errorMessage.length() > 0) {
			JsCallMessage jcm = new JsCallMessage(AlertType.ALERT_INFO,
					ThemeManager.localizeText("EXMOBI_RES_MSG_TIP",
							GaeaMain.getAppContext()), error.errorMessage, null, "", null);
            jcm.async = true;
            jcm.result = task.appId;
            EventDispatcher.getInstance().getHandler(3).aSend(0, jcm,
                    GaeaMain.getAppContext());
        }
    }

}
