/* Plain stand-in for the AMap 2D SDK's MarkerOptions; not the SDK. */
package com.amap.api.maps2d.model;

/** What a marker is made of, kept as given. */
public class MarkerOptions {

	public LatLng position;
	public String title;
	public String snippet;
	public boolean visible;
	public BitmapDescriptor icon;

	public MarkerOptions a(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions a(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions b(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions a(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions a(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
