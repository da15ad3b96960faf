/* Plain stand-in for the Baidu map SDK's LocationData; not the SDK. */
package com.baidu.mapapi.map;

/** The own location shown by a MyLocationOverlay. */
public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
