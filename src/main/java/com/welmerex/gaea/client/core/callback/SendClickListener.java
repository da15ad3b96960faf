/*
 * Click handler for a ConfirmDialog that forwards the dialog's named function and result to the
 * PageStack owner as a ScriptMessage, sent with code 2 and the app context.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;

final class SendClickListener implements android.view.View.OnClickListener {

    final PageStack owner;
    final ConfirmDialog view;

    SendClickListener(PageStack owner, ConfirmDialog view) {
        super();
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // A null or empty function name means no script callback, so the click sends nothing.
        if (view.functionName != null && view.functionName.length() > 0) {
            ScriptMessage msg = new ScriptMessage();
            msg.name = view.functionName;
            msg.result = view.result;
            owner.aSend(2, msg, GaeaMain.appContext);
        }
    }
}
