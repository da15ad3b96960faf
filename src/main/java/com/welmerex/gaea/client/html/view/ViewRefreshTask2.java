/*
 * Calls refresh on the given check tree view when run.
 */
package com.welmerex.gaea.client.html.view;

final class ViewRefreshTask2 implements Runnable {
    final CheckTreeView view;

    ViewRefreshTask2(CheckTreeView view) {
        this.view = view;
    }

    public void run() {
        view.refresh();
    }
}
