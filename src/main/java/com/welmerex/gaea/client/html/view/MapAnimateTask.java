/*
 * Runnable that pans the map to the stored point and redraws it; it does nothing without a map
 * controller, and it drops any exception thrown.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.platform.comapi.basestruct.GeoPoint;

final class MapAnimateTask implements Runnable {
  final BaiduMapView owner;
  final GeoPoint point;

  MapAnimateTask(BaiduMapView view, GeoPoint target) {
    owner = view;
    point = target;

  }

  @Override
  public void run() {
    try {
      if (owner.mapController != null) {
        owner.mapController.animateTo(point);
        owner.mapView.refresh();
      }
    } catch (Exception e) {
    }

  }
}
