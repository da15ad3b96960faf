/*
 * Dialog key listener that settles a JavaScript dialog's result as confirmed when the back key
 * reaches the dialog.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final AlertChromeClient chromeClient;
    final JsResult result;
    
    BackKeyListener(AlertChromeClient client, JsResult result) {
        super();
        this.chromeClient = client;
        this.result = result;
    }
    
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
            KeyEvent event) {
        // Starts as consumed, so the dialog swallows every key but back; back confirms and then
        // returns false, leaving the dialog's own back handling to run.
        boolean consumed = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.result.confirm();
            consumed = false;
        }
        
        return consumed;
    }
}
