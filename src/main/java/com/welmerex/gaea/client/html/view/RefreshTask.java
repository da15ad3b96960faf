/*
 * Runnable that, when run, calls refresh on the BodyView2 it holds.
 */
package com.welmerex.gaea.client.html.view;

final class RefreshTask implements Runnable {
    final BodyView2 outer;

    RefreshTask(BodyView2 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.refresh();
    }
}
