/*
 * Map overlay that shows a popup for a tapped marker and hides it when the map is tapped at a
 * point. A marker tap maps the overlay index back to a marker in the owning BaiduMapView and fills
 * that view's title and description. It then sets the navigation button's icon and click listener
 * and anchors the popup at the marker's point.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

class MapMarkerOverlay extends ItemizedOverlay {

	final BaiduMapView baiduMapView;

	public MapMarkerOverlay(BaiduMapView baidumapview, Drawable drawable,
			Context context, MapView mapview) {
		super(drawable, mapview);
		baiduMapView = baidumapview;
	}

	@Override
	protected boolean onTap(int index) {
		Drawable drawable = null;
		if (baiduMapView.overlayItems.size() > 0) {
			// The overlay holds only the visible markers with non-negative coordinates, so the
			// tapped item's index is mapped back to its marker.
			int markerIndex = index;
			for (int i = 0, n = -1; i < baiduMapView.markers.size(); i++) {
				MapInfo m = (MapInfo) baiduMapView.markers.get(i);
				if (m.visible && m.latitude >= 0 && m.longitude >= 0 && ++n == index) {
					markerIndex = i;
					break;
				}
			}
			final MapInfo info = (MapInfo) baiduMapView.markers.get(markerIndex);
			GeoPoint gp = ((OverlayItem) baiduMapView.overlayItems.get(index))
					.getPoint();
			baiduMapView.popView.setVisibility(View.VISIBLE);
			baiduMapView.titleView.setText(info.title);
			baiduMapView.selectedIndex = markerIndex;
			baiduMapView.descriptionView.setText(info.description);
			// A custom icon path is resolved and loaded; if loading throws or yields null, the
			// button keeps its previous background.
			if (info.iconPath != null && info.iconPath.length() > 0) {
				try {
					drawable = FileUtil.loadDrawable(AppUtils
							.toRealPath(info.iconPath),
							GaeaMain.appContext);
					if (drawable != null) {
						baiduMapView.navButton.setBackgroundDrawable(drawable);
					}
				} catch (Exception exception) {
				}
			} else {
				baiduMapView.navButton.setBackgroundResource(AppUtils
						.getResourceId(GaeaMain.appContext,
								"R.drawable.exmobi_map_arrow"));
			}
			Log.e("baidumap=============tipicon==", String.valueOf(info.iconPath));
			// The listener captures this marker's info and replaces any listener set by an earlier
			// tap.
			baiduMapView.navButton
					.setOnClickListener(new NavigateClickListener(this, info));
			// The popup is anchored at the tapped marker's point.
			baiduMapView.mapView.updateViewLayout(baiduMapView.popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, gp, 0));
		}
		// The tap is reported as handled even when there are no overlay items.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint geopoint, MapView mapview) {
		baiduMapView.popView.setVisibility(View.GONE);
		return super.onTap(geopoint, mapview);
	}
}
