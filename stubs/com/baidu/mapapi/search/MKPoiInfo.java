/* Plain stand-in for the Baidu search SDK's MKPoiInfo; not the SDK. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** One place found by a place search. */
public class MKPoiInfo {

	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
}
