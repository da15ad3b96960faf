/* Plain stand-in for the AMap search SDK's POI result (obfuscated name a_2); not the SDK. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/** A POI search result; the stand-in search gives none. */
public class a_2 {

	private e query;
	private List<PoiItem> items;

	/** Returns the query this result answers. */
	public e a() {
		return query;
	}

	/** Returns the places found. */
	public List<PoiItem> b() {
		return items;
	}
}
