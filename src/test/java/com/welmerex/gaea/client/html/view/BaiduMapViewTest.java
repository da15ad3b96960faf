package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The Baidu map element (baidumap) on the SDK stand-ins, shown in its full-screen map screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaiduMapViewTest {

	Activity screen;
	HtmlPage page;
	BaiduMapView map;

	@Before
	public void open() throws Exception {
		screen = MapScreens.open("baidumap", "bmap", GMapActivity.class);
		page = PageHarness.top();
		map = (BaiduMapView) page.findElementByName("map");
	}

	/**
	 * The page is shown in the map screen with the map view laid over the element's box, the marks
	 * of the markup on the map's marker overlay, the zoom and satellite type the markup asks for,
	 * the map centred on the first mark, and the page's onload script run once the map is up.
	 */
	@Test
	public void mapScreenShowsTheMarkupMarksInTheElementBox() throws Exception {
		MapScreens.assertOverElement(map, map.mapView);

		assertTrue(map.mapView.getOverlays().contains(map.itemOverlay));
		assertEquals(2, map.itemOverlay.items.size());
		OverlayItem gate = map.itemOverlay.items.get(0);
		assertEquals("Gate", gate.title);
		assertEquals(39908000, gate.getPoint().getLatitudeE6());
		assertEquals(116397000, gate.getPoint().getLongitudeE6());
		assertEquals(15, map.mapView.getController().zoom);
		assertEquals(true, MapScreens.field(map.mapView, "satellite"));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(39908000, map.mapView.getController().center.getLatitudeE6());
		assertEquals("loaded", MapScreens.button(page));
	}

	/**
	 * The page script hands the map its functions and asks for two addresses: one search runs at a
	 * time, and the second starts once the SDK answers the first. The answer puts a new mark on the
	 * map and reaches the script function; a place search's places reach the script too.
	 */
	@Test
	public void scriptSearchesRunInTurnAndTheirResultsReachThePageScript() throws Exception {
		page.script.parseScript("var m = document.getElementById('map'); m.clickCallback = onMark;"
				+ " m.searchAddGeoMark('Square', 'Beijing'); m.searchAddGeoMark('Tower', 'Beijing');", false);
		assertEquals(1, map.pendingSearches.size());
		MKAddrInfo found = new MKAddrInfo();
		found.geoPt = new GeoPoint(39915000, 116404000);
		found.strAddr = "Square";
		new SearchResultListener2(map, "Square", "Beijing").onGetAddrResult(found, 0);
		assertEquals(0, map.pendingSearches.size());
		assertEquals("Square,39.915,0", MapScreens.button(page));
		assertEquals(3, map.itemOverlay.items.size());
		assertEquals("Square", map.itemOverlay.items.get(2).title);

		page.script.parseScript("m.zoomCallback = function(list, code){ document.getElementById('b').value = list.length + ':' + list[1].name + ',' + code; };", false);
		MKPoiResult places = new MKPoiResult();
		for (String name : new String[] { "Cafe", "Museum" }) {
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = name;
			poi.pt = new GeoPoint(39900000, 116400000);
			places.getAllPoi().add(poi);
		}
		new MapNoopSearchListenerA(map, "Beijing").onGetPoiResult(places, 0, 0);
		assertEquals("2:Museum,0", MapScreens.button(page));
	}

	/** After a location fix, the navigation button of a tapped mark starts the map app's driving route. */
	@Test
	public void navigationButtonStartsTheRouteFromTheFix() throws Exception {
		BDLocation fix = MapScreens.with(MapScreens.with(new BDLocation(), "latitude", 39.9), "longitude", 116.3);
		map.gestureHandler.onReceiveLocation(fix);
		map.itemOverlay.onTap(0);
		assertEquals(View.VISIBLE, map.popView.getVisibility());
		assertEquals("Gate", map.titleView.getText().toString());

		map.navButton.performClick();
		Intent route = shadowOf(screen).getNextStartedActivity();
		assertEquals("bdapp", route.getScheme());
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		String uri = route.getDataString();
		assertTrue(uri, uri.contains("latlng:39.9,116.3&destination=name:Gate|latlng:39.908,116.397&mode=driving"));
	}
}
