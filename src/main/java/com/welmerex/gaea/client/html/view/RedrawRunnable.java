/*
 * When run, forwards to notifyPageChange on the held heading view; holds no other state.
 */
package com.welmerex.gaea.client.html.view;

final class RedrawRunnable implements Runnable {
    final HeadingView view;
    
    RedrawRunnable(HeadingView view) {
        super();
        this.view = view;
    }
    
    @Override
    public void run() {
        this.view.notifyPageChange();
    }
}
