/*
 * Dialog cancel callback tied to a PageStack2 owner; cancelling does nothing, and the stored owner
 * is never read.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnCancelListener {

    final PageStack2 owner;

    CancelListener(PageStack2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
