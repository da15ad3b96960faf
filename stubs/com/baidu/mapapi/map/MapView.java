/* Plain stand-in for the Baidu map SDK's MapView: draws a plain background; not the SDK. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view in place of the map. It keeps its controller, overlays, satellite flag and
 * listener, and lays its child views out at their x and y.
 */
public class MapView extends AbsoluteLayout {

	/** Layout of a child view: a place in pixels, or a map point, as given. */
	public static class LayoutParams extends AbsoluteLayout.LayoutParams {

		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, int x, int y, int align) {
			super(width, height, x, y);
			this.align = align;
		}

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, 0, 0);
			this.point = point;
			this.align = align;
		}
	}

	private final MapController controller = new MapController();
	private final List<Object> overlays = new ArrayList<Object>();
	private boolean satellite;
	private MKMapViewListener listener;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
	}

	public MapController getController() {
		return controller;
	}

	/** The overlays shown on the map, in drawing order. */
	public List<Object> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	/** Redraws the view. */
	public void refresh() {
		postInvalidate();
	}

	/**
	 * Hands the listener a snapshot of what the view draws now. Returns false when there is no
	 * listener or the view has no size yet.
	 */
	public boolean getCurrentMap() {
		if (listener == null || getWidth() <= 0 || getHeight() <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		listener.onGetCurrentMap(bitmap);
		return true;
	}
}
