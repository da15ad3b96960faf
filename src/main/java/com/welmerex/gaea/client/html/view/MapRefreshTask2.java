/*
 * Runnable that, when run, asks the owning BaiduMapView's mapView for its current map image.
 */
package com.welmerex.gaea.client.html.view;

final class MapRefreshTask2 implements Runnable {

	final BaiduMapView this$0;

	MapRefreshTask2(BaiduMapView baiduMapView) {
		this$0 = baiduMapView;
	}

	@Override
	public void run() {
		this$0.mapView.getCurrentMap();
	}
}
