/*
 * Runnable that, when run, calls reload on the innerView of its BodyView2.
 */
package com.welmerex.gaea.client.html.view;

final class ImageLoadTask implements Runnable {
    final BodyView2 outer;

    ImageLoadTask(BodyView2 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.innerView.reload();
    }
}
