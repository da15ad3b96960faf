/*
 * Cancels the held JavaScript dialog result when the dialog is cancelled, so the page's script
 * gets a negative answer.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class CancelListener implements DialogInterface.OnCancelListener {
    final AlertChromeClient chromeClient;
    final JsResult result;
    
    CancelListener(AlertChromeClient client, JsResult result) {
        super();
        this.chromeClient = client;
        this.result = result;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        this.result.cancel();
    }
}
