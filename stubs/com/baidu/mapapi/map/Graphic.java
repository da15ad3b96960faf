/* Plain stand-in for the Baidu map SDK's Graphic; not the SDK. */
package com.baidu.mapapi.map;

/** A shape with its drawing style; its id is given when a GraphicsOverlay takes it. */
public class Graphic {

	public final Geometry geometry;
	public final Symbol symbol;
	long id;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}

	public long getID() {
		return id;
	}
}
