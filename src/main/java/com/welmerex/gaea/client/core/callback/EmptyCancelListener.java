/*
 * Cancel listener whose callback does nothing, so cancelling a dialog triggers no action here; the
 * owner reference is only stored.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.DialogInterface;

final class EmptyCancelListener implements android.content.DialogInterface.OnCancelListener {

    final PageStack2 owner;

    EmptyCancelListener(PageStack2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // 取消无效
    }
}
