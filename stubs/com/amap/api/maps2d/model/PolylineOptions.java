/* Plain stand-in for the AMap 2D SDK's PolylineOptions; not the SDK. */
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

/** What a line is made of, kept as given. */
public class PolylineOptions {

	public final List<LatLng> points = new ArrayList<LatLng>();
	public float width;
	public int color;

	/** Sets the line width. */
	public PolylineOptions a(float width) {
		this.width = width;
		return this;
	}

	/** Sets the line colour. */
	public PolylineOptions a(int color) {
		this.color = color;
		return this;
	}

	/** Adds a point to the line. */
	public PolylineOptions a(LatLng point) {
		points.add(point);
		return this;
	}
}
