/*
 * Click handler for the marker popup's navigation button. When the marker has a navigate key, it
 * delegates to BaiduMapView.navigateToMarker; otherwise it opens driving directions in an external
 * map app, from the current location to the marker's title and coordinates.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.MapInfo;

import java.net.URISyntaxException;

final class NavigateClickListener implements View.OnClickListener {

	final MapMarkerOverlay overlay;
	final MapInfo info;

	NavigateClickListener(MapMarkerOverlay itemizedoverlay, MapInfo mapinfo) {
		overlay = itemizedoverlay;
		info = mapinfo;
	}

	@Override
	public void onClick(View view) {
		Intent intent;

		try {
			if (info.navigateKey != null && info.navigateKey.length() > 0) {
				overlay.baiduMapView.navigateToMarker(info.navigateKey);
			} else {
				// Without a known current location, only a localized toast is shown.
				if (overlay.baiduMapView.currentLocation == null) {
					Toast
							.makeText(
									view.getContext(),
									ThemeManager.localizeText(
											"exmobi_baidumapview_location",
											view.getContext()),
									Toast.LENGTH_SHORT).show();
				} else {
					intent = Intent
							.getIntent("intent://map/direction?origin=name:当前位置|latlng:"
									+ overlay.baiduMapView.currentLocation.getLatitude()
									+ ","
									+ overlay.baiduMapView.currentLocation.getLongitude()
									+ "&destination=name:"
									+ info.title
									+ "|latlng:"
									+ info.latitude
									+ ","
									+ info.longitude
									+ "&mode=driving#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					// The new-task flag is needed because the activity is started from the
					// application context, not from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If starting the activity throws, for example because no app handles the
					// intent, a localized toast is shown instead.
					try {
						GaeaMain.appContext.startActivity(intent);
					} catch (Exception exception) {
						Toast
								.makeText(
										view.getContext(),
										ThemeManager.localizeText(
												"exmobi_baidumapview_baidumap",
												view.getContext()),
										Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (URISyntaxException e) {
		}
	}
}
