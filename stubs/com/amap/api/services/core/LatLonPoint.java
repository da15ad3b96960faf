/* Plain stand-in for the AMap search SDK's point type; not the SDK. */
package com.amap.api.services.core;

/** A point of a search result. */
public class LatLonPoint {

	private double latitude;
	private double longitude;

	/** Returns the longitude. */
	public double a() {
		return longitude;
	}

	/** Returns the latitude. */
	public double b() {
		return latitude;
	}
}
