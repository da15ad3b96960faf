/* Plain stand-in for the AMap 2D SDK's camera update and its factory (obfuscated name l); not the SDK. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** A camera move: a new target, a new zoom level, or both. */
public class l {

	/** The new target, or null to keep the current one. */
	public final LatLng target;
	/** The new zoom level, or -1 to keep the current one. */
	public final float zoom;

	private l(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** Moves the camera to the point. */
	public static l a(LatLng target) {
		return new l(target, -1);
	}

	/** Moves the camera to the point at the zoom level. */
	public static l a(LatLng target, float zoom) {
		return new l(target, zoom);
	}

	/** Sets the zoom level. */
	public static l a(float zoom) {
		return new l(null, zoom);
	}
}
