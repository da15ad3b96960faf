/* Plain stand-in for the Baidu map SDK's Geometry; not the SDK. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** The shape of a Graphic: a line or a polygon through the points given. */
public class Geometry {

	public GeoPoint[] points;
	public boolean polygon;

	public void setPolyLine(GeoPoint[] points) {
		this.points = points;
		polygon = false;
	}

	public void setPolygon(GeoPoint[] points) {
		this.points = points;
		polygon = true;
	}
}
