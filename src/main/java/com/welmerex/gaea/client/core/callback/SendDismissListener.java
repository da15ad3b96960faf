/*
 * Click handler for a ConfirmDialog button that removes the dialog from the owner's dialogs, then
 * posts the request's function name and result as a ScriptMessage through AppUtils' handler.
 */
package com.welmerex.gaea.client.core.callback;

import android.os.Handler;
import android.view.View;

import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.image.AppUtils;

final class SendDismissListener implements android.view.View.OnClickListener {

    final PageStack owner;
    final ConfirmDialog view;
    final JsCallMessage request;

    SendDismissListener(PageStack owner, ConfirmDialog view, JsCallMessage request) {
        super();
        this.owner = owner;
        this.view = view;
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        // Removal happens even when no function is named.
        owner.dialogs.remove(view);
        if (request.functionName != null && request.functionName.length() > 0) {
            final ScriptMessage msg = new ScriptMessage();
            msg.name = request.functionName;
            msg.result = request.result;
            final Handler handler = AppUtils.handler;
            // The send is posted, not called directly, so aSend runs later on the handler's thread
            // after this click returns.
            handler.post(new SendMessageTask(this, msg));
        }
    }
}
