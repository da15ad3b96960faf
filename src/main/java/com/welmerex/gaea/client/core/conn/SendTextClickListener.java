/*
 * Confirm listener for AskDialogRunnable's dialog: when the owner's clickAction is non-empty, it
 * puts that name in a ScriptMessage and dispatches it with code 2 and the dialog's context.
 */
package com.welmerex.gaea.client.core.conn;

import android.view.View;

import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;

final class SendTextClickListener implements View.OnClickListener {
	final AskDialogRunnable dialog;

	SendTextClickListener(AskDialogRunnable dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (dialog.owner.clickAction.length() > 0) {
			ScriptMessage msg = new ScriptMessage();
			msg.name = dialog.owner.clickAction;
			EventDispatcher.getInstance()
					.dispatch((short) 2, 
												msg, dialog.context);
		}
	}

}
