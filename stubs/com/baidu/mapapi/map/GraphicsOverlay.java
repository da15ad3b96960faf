/* Plain stand-in for the Baidu map SDK's GraphicsOverlay; not the SDK. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Overlay of shapes: keeps the graphics it is given, each under its own id. */
public class GraphicsOverlay {

	public final List<Graphic> graphics = new ArrayList<Graphic>();
	private long lastId;

	public GraphicsOverlay(MapView mapView) {
	}

	/** Adds the graphic and returns the id it now has. */
	public long setData(Graphic graphic) {
		graphic.id = ++lastId;
		graphics.add(graphic);
		return graphic.id;
	}

	public void removeGraphic(long id) {
		for (int i = graphics.size() - 1; i >= 0; i--) {
			if (graphics.get(i).id == id) {
				graphics.remove(i);
			}
		}
	}

	public void removeAll() {
		graphics.clear();
	}
}
