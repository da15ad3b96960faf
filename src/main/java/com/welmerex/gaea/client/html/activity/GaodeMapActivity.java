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
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.GaodeMapElement;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ValueHolder;

/**
 * Full-screen screen of a page that holds an AMap map (tag 132), started by PageStack2 like
 * GMapActivity: it shows the page at the extra "index" with the page's map view in it.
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

		ActivityHelper.setupWindow(this);
		ActivityHelper.applyScreenMode(this);

		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_baidumain"));
		FrameLayout screenLayout = (FrameLayout) findViewById(AppUtils.getResourceId(this,
				"R.id.exmobi_main_baidu_screenlayout"));
		GaeaMain.getInstance().setMainLayout(screenLayout);
		GaeaMain.getInstance().setOverlayLayout(screenLayout);

		page = GMapActivity.findPage(getIntent().getIntExtra("index", -1));
		if (page == null) {
			finish();
			return;
		}
		mapHandler = new GaeaActivityController(this);

		// The map view is made only while the page's map is the AMap one; otherwise the page shows
		// without a map.
		GaodeMapElement mapElement = null;
		switch (MapTypeSwitchMap.$SwitchMap$com$welmerex$gaea$client$html$MapType[HtmlPage.loadState.ordinal()]) {
		case 2:
			mapElement = findMapElement(page);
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
		// Under the page host the page was loaded without its scripts (HtmlPage runs them only
		// while a map screen is on top): they start here, with the page's onload.
		if (page.script == null) {
			page.initScripts(this);
			page.loadPage(false);
		}
	}

	/**
	 * The AMap element registered as a float view on the page or on one of the pages that share
	 * its screen, or null.
	 */
	private static GaodeMapElement findMapElement(HtmlPage page) {
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		for (int i = 0; i < stack.floatViews.size(); i++) {
			ViewElement element = (ViewElement) ((ValueHolder) stack.floatViews.get(i)).value;
			if (element instanceof GaodeMapElement && GMapActivity.isPageOrNeighbour(element.getDocument(), page)) {
				return (GaodeMapElement) element;
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaMain.setAppContext(this);
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnResume);
		if (page != null && page.rootView != null) {
			page.rootView.onResume();
			page.rootView.notifyPageChange();
		}
		// A page left busy by the switch to this screen takes input again.
		AppUtils.handler.post(new ResetFlagRunnable(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnPause);
		if (page != null && page.rootView != null) {
			page.rootView.onPause();
		}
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
		// As in GaeaAndroid: of the results other than RESULT_OK only the camera (1905) and the
		// scanner (1909) ones reach the controller.
		if (resultCode == RESULT_OK || requestCode == 1905 || requestCode == 1909) {
			mapHandler.onActivityResult2(requestCode, resultCode, data);
		}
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
