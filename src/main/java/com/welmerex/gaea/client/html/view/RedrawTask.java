/*
 * Runnable that calls requestAjax on the view when it runs.
 */
package com.welmerex.gaea.client.html.view;

final class RedrawTask implements Runnable {

    final BlockView2 view;

    RedrawTask( BlockView2 view ) {
        this.view = view;
    }

    @Override
    public void run(){
        view.requestAjax();
    }
}
