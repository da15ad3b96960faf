/* Plain stand-in for the AMap 2D SDK's marker (obfuscated name o); not the SDK. */
package com.amap.api.maps2d.model;

/** A marker on the map, made from its options. */
public class o {

	public final MarkerOptions options;
	public boolean infoWindowShown;

	public o(MarkerOptions options) {
		this.options = options;
	}

	/** Returns the title. */
	public String c() {
		return options.title;
	}

	/** Returns the snippet. */
	public String d() {
		return options.snippet;
	}

	/** Shows the info window. */
	public void e() {
		infoWindowShown = true;
	}
}
