/*
 * Handler for DragRefreshView: each message redraws while a loading thread exists and the page is
 * active, and otherwise stops loading.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.html.HtmlPage;

final class RefreshHandler extends Handler {
    final DragRefreshView owner;

    RefreshHandler(DragRefreshView dragRefreshView) {
        this.owner = dragRefreshView;
    }

    @Override
    public void handleMessage(Message msg) {
        HtmlPage page = owner.getDocument();
        if (owner.loadingThread != null && page != null
                && page.isActive == true) {
            owner.notifyPageChange();
        } else {
            owner.stopLoading();
        }
    }
}
