/* Plain stand-in for the AMap 2D SDK's MyLocationStyle; not the SDK. */
package com.amap.api.maps2d.model;

/** How the own-location circle is drawn, kept as given. */
public class MyLocationStyle {

	public int strokeColor;
	public int fillColor;
	public float strokeWidth;

	public MyLocationStyle b(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle a(int color) {
		fillColor = color;
		return this;
	}

	public MyLocationStyle a(float width) {
		strokeWidth = width;
		return this;
	}
}
