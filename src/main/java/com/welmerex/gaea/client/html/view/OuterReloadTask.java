/*
 * Runnable that, when run, calls reload on the outerView of its BodyView2.
 */
package com.welmerex.gaea.client.html.view;

final class OuterReloadTask implements Runnable {
    final BodyView2 outer;

    OuterReloadTask(BodyView2 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outerView.reload();
    }
}
