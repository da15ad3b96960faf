/*
 * Runnable posted by SendDismissListener that, when it runs, sends its ScriptMessage through that
 * listener's PageStack with code 2 and the app context.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ScriptMessage;

final class SendMessageTask implements Runnable {

    final SendDismissListener owner;
    final ScriptMessage message;

    SendMessageTask(SendDismissListener owner, ScriptMessage message) {
        super();
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.owner.aSend(2, this.message, GaeaMain.appContext);
    }
}
