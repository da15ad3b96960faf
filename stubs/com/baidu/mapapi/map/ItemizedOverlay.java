/* Plain stand-in for the Baidu map SDK's ItemizedOverlay; not the SDK. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** Overlay of markers: keeps the items it is given. The plain map view sends it no taps. */
public class ItemizedOverlay {

	public final Drawable defaultMarker;
	public final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	/** Told that the item at the index was tapped; returns true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Told that the map was tapped at the point; no item lies there, so nothing is handled. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
