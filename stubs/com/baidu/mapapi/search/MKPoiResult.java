/* Plain stand-in for the Baidu search SDK's MKPoiResult; not the SDK. */
package com.baidu.mapapi.search;

import java.util.ArrayList;

/** A place search result: the places of the current page. */
public class MKPoiResult {

	private final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
