/* Plain stand-in for the Baidu map SDK's MapController; not the SDK. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Camera of a MapView: centre, zoom and click switch, kept as given. */
public class MapController {

	public GeoPoint center;
	public int zoom;
	public boolean clickEnabled;

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/** Moves the centre to the point. */
	public void animateTo(GeoPoint point) {
		center = point;
	}
}
