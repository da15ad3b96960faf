package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaActivityController;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.LifecycleEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ValueHolder;

/**
 * Full-screen screen of a page that holds a Baidu map (tag 131). PageStack2 starts it with the
 * extras "priority" and "index" (the page's place in the current app's stack); it shows that page
 * like GaeaAndroid does, with the page's map view laid over it.
 */
public class GMapActivity extends Activity {

	private GaeaActivityController mapHandler;
	private MapView mapView;
	private HtmlPage page;

	public GaeaActivityController getMapHandler() {
		return mapHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupScreen(this);
		AbsoluteLayout absLayout = (AbsoluteLayout) findViewById(AppUtils.getResourceId(this,
				"R.id.exmobi_baidu__AbsoluteLayout01"));
		GaeaMain.getInstance().setAbsoluteLayout(absLayout);

		page = pageOf(this);
		if (page == null) {
			return;
		}
		mapHandler = new GaeaActivityController(this);

		// The map view is made only while the page's map is the Baidu one; otherwise the page
		// shows without a map.
		BaiduMapView mapElement = null;
		switch (MapTypeSwitchMap.$SwitchMap$com$welmerex$gaea$client$html$MapType[HtmlPage.loadState.ordinal()]) {
		case 1:
			mapElement = findMapElement(page, BaiduMapView.class);
			if (mapElement != null) {
				mapView = new MapView(this);
				mapElement.setMapView(mapView);
			}
			break;
		default:
			break;
		}
		mapHandler.startBaiduMapView(mapView, page);
		if (mapElement != null) {
			mapElement.initPopView(this);
		}
		startScripts(this, page);
	}

	/**
	 * Sets up the window of a map screen (this one or GaodeMapActivity) and its map page layout,
	 * whose screen layout becomes the main layout; returns that screen layout.
	 */
	static FrameLayout setupScreen(Activity screen) {
		ActivityHelper.setupWindow(screen);
		ActivityHelper.applyScreenMode(screen);

		screen.setContentView(AppUtils.getResourceId(screen, "R.layout.exmobi_baidumain"));
		FrameLayout screenLayout = (FrameLayout) screen.findViewById(AppUtils.getResourceId(screen,
				"R.id.exmobi_main_baidu_screenlayout"));
		GaeaMain.getInstance().setMainLayout(screenLayout);
		return screenLayout;
	}

	/**
	 * The page a map screen shows: the one at its extra "index" (see findPage). With none the
	 * screen finishes and null is returned.
	 */
	static HtmlPage pageOf(Activity screen) {
		HtmlPage page = findPage(screen.getIntent().getIntExtra("index", -1));
		if (page == null) {
			screen.finish();
		}
		return page;
	}

	/**
	 * Under the page host the page was loaded without its scripts (HtmlPage runs them only while a
	 * map screen is on top): they start here, with the page's onload.
	 */
	static void startScripts(Activity screen, HtmlPage page) {
		if (page.script == null) {
			page.initScripts(screen);
			page.loadPage(false);
		}
	}

	/**
	 * The page at the index in the current app's page stack; the current page when the index is
	 * not in the stack, null when no app is open.
	 */
	static HtmlPage findPage(int index) {
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		if (stack == null || stack.currentPage() == null) {
			return null;
		}
		PageStack2 app = stack.currentPage();
		if (index < 0 || index >= app.pageStack.size()) {
			return app.getCurrentPage();
		}
		return (HtmlPage) app.pageStack.get(index);
	}

	/**
	 * The map element of the type (BaiduMapView, GaodeMapElement) registered as a float view on
	 * the page or on one of the pages that share its screen, or null.
	 */
	static <T extends ViewElement> T findMapElement(HtmlPage page, Class<T> type) {
		PageStack stack = (PageStack) EventDispatcher.getInstance().getHandler(0);
		for (int i = 0; i < stack.floatViews.size(); i++) {
			ViewElement element = (ViewElement) ((ValueHolder) stack.floatViews.get(i)).value;
			if (type.isInstance(element) && isPageOrNeighbour(element.getDocument(), page)) {
				return type.cast(element);
			}
		}
		return null;
	}

	private static boolean isPageOrNeighbour(HtmlPage doc, HtmlPage page) {
		return doc != null && (doc == page || doc == page.prevPage || doc == page.nextPage
				|| doc == page.parentPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumePage(this, page, new GMapResetTask(this));
	}

	/**
	 * What a map screen does on resume: it becomes the app context, its page resumes, and
	 * resetBusy is posted so a page left busy by the switch to the screen takes input again.
	 */
	static void resumePage(Activity screen, HtmlPage page, Runnable resetBusy) {
		GaeaMain.setAppContext(screen);
		GaeaMain.getInstance().setLifecycle(LifecycleEvent.OnResume);
		if (page != null && page.rootView != null) {
			page.rootView.onResume();
			page.rootView.notifyPageChange();
		}
		AppUtils.handler.post(resetBusy);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pausePage(page);
	}

	static void pausePage(HtmlPage page) {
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
		passResult(mapHandler, requestCode, resultCode, data);
	}

	/**
	 * As in GaeaAndroid: of the results other than RESULT_OK only the camera (1905) and the
	 * scanner (1909) ones reach the map screen's controller.
	 */
	static void passResult(GaeaActivityController mapHandler, int requestCode, int resultCode, Intent data) {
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
