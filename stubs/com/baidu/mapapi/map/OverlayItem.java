/* Plain stand-in for the Baidu map SDK's OverlayItem; not the SDK. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A marker: point, title, snippet and image, kept as given. */
public class OverlayItem {

	private final GeoPoint point;
	public final String title;
	public final String snippet;
	public Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
