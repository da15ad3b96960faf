/* Plain stand-in for the Baidu search SDK's MKSearch; not the SDK. */
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

/** A search. It asks no server, so its listener is never called. */
public class MKSearch {

	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/** Starts a geocode search; no result comes. */
	public void geocode(String address, String city) {
	}

	/** Starts a place search in a city; no result comes. */
	public void poiSearchInCity(String city, String key) {
	}
}
