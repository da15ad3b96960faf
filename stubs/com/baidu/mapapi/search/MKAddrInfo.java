/* Plain stand-in for the Baidu search SDK's MKAddrInfo; not the SDK. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A geocode result: the point found and its address. */
public class MKAddrInfo {

	public GeoPoint geoPt;
	public String strAddr;
}
