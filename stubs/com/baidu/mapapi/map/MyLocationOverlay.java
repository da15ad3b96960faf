/* Plain stand-in for the Baidu map SDK's MyLocationOverlay; not the SDK. */
package com.baidu.mapapi.map;

/** Overlay of the own location: keeps its data and compass switch. */
public class MyLocationOverlay {

	public LocationData data;
	public boolean compassEnabled;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compassEnabled = true;
	}
}
