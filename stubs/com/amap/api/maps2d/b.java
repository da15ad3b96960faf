/* Plain stand-in for the AMap 2D SDK's map-loaded listener (obfuscated name b); not the SDK. */
package com.amap.api.maps2d;

/** Told when the map has loaded; the stand-in map loads nothing and never calls it. */
public interface b {

	void y_();
}
