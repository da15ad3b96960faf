/*
 * Runnable that, when run, calls setComponentEnabled on GaeaMain with true and its map view's
 * document.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;

final class ShowRequestTask implements Runnable {
    final BaiduMapView owner;

    ShowRequestTask(BaiduMapView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        GaeaMain.getInstance().setComponentEnabled(true, this.owner.getDocument());
    }
}
