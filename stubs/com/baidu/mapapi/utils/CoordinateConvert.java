/* Plain stand-in for the Baidu map SDK's CoordinateConvert; not the SDK. */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Coordinate conversion; the stand-in has no conversion and gives the point back as it is. */
public class CoordinateConvert {

	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		return point;
	}
}
