/*
 * Clears the page's busy indicator and then alerts. run casts dispatcher handler 0 to PageStack,
 * releases its loading view if there is one, and shows an info alert with the stored text and a
 * localized tip title.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Hides the loading view and shows an information alert with the given text.
 */

final class InfoDialogRunnable implements Runnable {
    final ConnectManager2 owner;
    final Context context;
    final String text;
    
    InfoDialogRunnable(ConnectManager2 owner, String text, Context context) {
        this.owner = owner;
        this.text = text;
        this.context = context;
    }

    @Override
	public void run() {
	    // If handler 0 is not a PageStack, this cast throws ClassCastException before any alert is
	    // shown.
	    PageStack stat = (PageStack) EventDispatcher.getInstance().getHandler(0);

	    // A missing loading view is skipped; the alert is still shown.
	    if(stat.loadingView!=null)
	    	stat.loadingView.release();
	
	    AppUtils.showAlert(AlertType.ALERT_INFO, text, ThemeManager.localizeText(
	            "EXMOBI_RES_MSG_TIP", context), "", context);
	}
}
