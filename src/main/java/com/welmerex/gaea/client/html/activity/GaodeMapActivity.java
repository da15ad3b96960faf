package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.amap.api.maps2d.MapView;
import com.welmerex.gaea.client.base.GaeaActivityController;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GaodeMapElement;

/**
 * Full-screen screen of a page that holds an AMap map (tag 132), started by PageStack2 like
 * GMapActivity: it shows the page at the extra "index" with the page's map view in it. The
 * steps both map screens take are GMapActivity's static helpers.
 */
public class GaodeMapActivity extends Activity {

	private GaeaActivityController mapHandler;
	private MapView mapView;
	private HtmlPage page;

	public GaeaActivityController getMapHandler() {
		return mapHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout screenLayout = GMapActivity.setupScreen(this);
		GaeaMain.getInstance().setOverlayLayout(screenLayout);

		page = GMapActivity.pageOf(this);
		if (page == null) {
			return;
		}
		mapHandler = new GaeaActivityController(this);

		// The map view is made only while the page's map is the AMap one; otherwise the page shows
		// without a map.
		GaodeMapElement mapElement = null;
		switch (MapTypeSwitchMap.$SwitchMap$com$welmerex$gaea$client$html$MapType[HtmlPage.loadState.ordinal()]) {
		case 2:
			mapElement = GMapActivity.findMapElement(page, GaodeMapElement.class);
			if (mapElement != null) {
				mapView = new MapView(this);
				mapElement.bindMapView(mapView);
			}
			break;
		default:
			break;
		}
		mapHandler.startBaiduMapView(mapView, page);
		if (mapElement != null) {
			mapElement.initPopView(this);
		}
		GMapActivity.startScripts(this, page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GMapActivity.resumePage(this, page, new ResetFlagRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		GMapActivity.pausePage(page);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaMain.removeActivity(this);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (mapHandler != null) {
			mapHandler.onConfigurationChanged(config);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GMapActivity.passResult(mapHandler, requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return mapHandler.isHandledKey(keyCode, keyEvent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		return mapHandler.handleKeyDown(keyCode, keyEvent);
	}
}
