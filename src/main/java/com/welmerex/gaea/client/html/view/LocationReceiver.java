/*
 * Takes one location fix for a Baidu map view: it copies the fix into the view's location data and
 * overlay, keeps it as an Android Location, recentres the map unless in location mode, then stops
 * and drops the location client.
 */
package com.welmerex.gaea.client.html.view;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationReceiver implements BDLocationListener {

	final BaiduMapView baiduView;

	public LocationReceiver(BaiduMapView baiduMapView) {
		baiduView = baiduMapView;
	}

	@Override
	public void onReceivePoi(BDLocation bdLocation) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix or a map without a controller is ignored, and the client is then left
		// running.
		if (location == null || baiduView.mapController == null)
			return;
		baiduView.locationData.latitude = location.getLatitude();
		baiduView.locationData.longitude = location.getLongitude();
		baiduView.locationData.accuracy = location.getRadius();
		baiduView.locationData.direction = location.getDerect();
		// 更新定位数据
		baiduView.locationOverlay.setData(baiduView.locationData);

		// 保存当前位置
		baiduView.currentLocation = new Location("");
		baiduView.currentLocation.setLatitude(baiduView.locationData.latitude);
		baiduView.currentLocation.setLongitude(baiduView.locationData.longitude);
		// 如果不处于locationmode则移动中心点。
		if (!baiduView.isLocationMode()) {
			// GeoPoint takes microdegrees, so a latitude of 30.25 becomes 30250000.
			baiduView.mapController.animateTo(new GeoPoint((int) (baiduView.locationData.latitude * 1e6),
							(int) (baiduView.locationData.longitude * 1e6)));
			baiduView.mapView.refresh();
		} 
		
		baiduView.locationClient.unRegisterLocationListener(baiduView.gestureHandler);
		baiduView.locationClient.stop();
		baiduView.locationClient = null;

	}
}
