/*
 * Runnable that only calls the owner's refreshOverlays, for code that needs the redraw as a
 * Runnable.
 */
package com.welmerex.gaea.client.html.view;

final class MapRefreshTask implements Runnable {
  final BaiduMapView owner;

  MapRefreshTask(BaiduMapView view) {
    owner = view;

  }

  @Override
  public void run() {
    owner.refreshOverlays();

  }
}
