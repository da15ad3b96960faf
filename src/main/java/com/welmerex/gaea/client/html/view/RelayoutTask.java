/*
 * Runnable that calls notifyPageChange on the view when it runs.
 */
package com.welmerex.gaea.client.html.view;

final class RelayoutTask implements Runnable {

    final BlockView2 view;

    RelayoutTask( BlockView2 view ) {
        this.view = view;
    }

    @Override
    public void run(){
        view.notifyPageChange();
    }
}
