/*
 * Runnable that, when run, calls notifyPageChange on the ImagePreview it was built with.
 */
package com.welmerex.gaea.client.html.view;

final class ActionRunnable implements Runnable {

    final ImagePreview view;

    ActionRunnable(ImagePreview imagePreview) {
        this.view = imagePreview;
    }

    @Override
    public void run() {
        this.view.notifyPageChange();
    }
}
