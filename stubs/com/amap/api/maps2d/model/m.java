/* Plain stand-in for the AMap 2D SDK's polyline (obfuscated name m); not the SDK. */
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map. */
public class m {

	private final List<LatLng> points;

	public m(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	/** Returns the points of the line. */
	public List<LatLng> a() {
		return points;
	}
}
