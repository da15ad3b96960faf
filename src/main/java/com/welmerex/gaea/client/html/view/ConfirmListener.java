/*
 * Confirms the held JavaScript dialog result on a click; the button index is ignored, so every
 * button counts as confirmation.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmListener implements DialogInterface.OnClickListener {
    final AlertChromeClient chromeClient;
    final JsResult result;
    
    ConfirmListener(AlertChromeClient client, JsResult result) {
        super();
        this.chromeClient = client;
        this.result = result;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.result.confirm();
    }
}
