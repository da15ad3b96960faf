package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

/**
 * Shows a confirmation dialog whose click dispatches the owner's click action.
 */

final class AskDialogRunnable implements Runnable {
    final ConnectManager2 owner;
    final Context context;
    
    AskDialogRunnable(ConnectManager2 owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
	public void run() {
	    // The title comes from the owner's errorMessage field, and the message is the localized ask
	    // text.
	    ConfirmDialog dlg = new ConfirmDialog(GaeaMain.getTopActivity(),
	            AlertType.ALERT_ASK, owner.errorMessage, ThemeManager.localizeText(
	                    "exmobi_res_msg_ask", context),GlobalConfig.getInstance().appId);
	    PageStack stat = (PageStack) EventDispatcher.getInstance().getHandler(0);

	    // The loading view is hidden before the dialog shows so it does not sit over it. A missing
	    // root view is skipped.
	    if(stat.loadingView!=null)
	    	stat.loadingView.release();
	    dlg.show();
	
	    // The listener is attached after show, so a click only works once the dialog is up.
	    dlg.setConfirmListener(new SendTextClickListener(this));
	}
}
