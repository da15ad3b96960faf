/* Plain stand-in for the AMap search SDK's PoiItem; not the SDK. */
package com.amap.api.services.core;

/** A place found by a search; the stand-in search finds none. */
public class PoiItem {

	private String title;
	private String address;
	private String snippet;
	private LatLonPoint point;

	public String a() {
		return title;
	}

	public String b() {
		return address;
	}

	public String d() {
		return snippet;
	}

	public LatLonPoint e() {
		return point;
	}
}
