package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.o;
import com.amap.api.maps2d.p;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.a_2;
import com.amap.api.services.poisearch.c;
import com.amap.api.services.poisearch.f;
import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** The AMap element (gaodemap) on the SDK stand-ins, shown in its full-screen map screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaodeMapElementTest {

	Activity screen;
	HtmlPage page;
	GaodeMapElement map;
	p amap;

	@Before
	public void open() throws Exception {
		screen = MapScreens.open("gaodemap", "amap", GaodeMapActivity.class);
		page = PageHarness.top();
		map = (GaodeMapElement) page.findElementByName("map");
		amap = map.mapView.b();
		// the SDK tells its load listener the map is up
		amap.loadedListener.y_();
		PageHarness.draw();
	}

	/**
	 * The map view is laid over the element's box; once the map is loaded the markup's marks are
	 * markers on it, the type is satellite, the camera is on the first mark at the markup's zoom,
	 * and the page's onload script has run.
	 */
	@Test
	public void mapScreenShowsTheMarkupMarksInTheElementBox() throws Exception {
		MapScreens.assertOverElement(map, map.mapView);

		assertEquals(2, amap.markers.size());
		o gate = amap.markers.get(0);
		assertEquals("Gate", gate.c());
		assertEquals(39.908, gate.options.position.latitude, 1e-9);
		assertEquals(116.397, gate.options.position.longitude, 1e-9);
		assertEquals(2, amap.mapType);
		assertEquals(39.908, amap.target.latitude, 1e-9);
		assertEquals(15f, amap.zoom, 0f);
		assertEquals("loaded", MapScreens.button(page));
	}

	/**
	 * The page script hands the map its functions and asks for an address; the SDK's geocode
	 * answer adds a marker and reaches the script's mark function, the map's load its load
	 * function, and a place the script adds is a marker too.
	 */
	@Test
	public void pageScriptSearchesAndGetsTheMapCallbacks() throws Exception {
		page.script.parseScript("var m = document.getElementById('map'); m.onMarkerFunc = onMark;"
				+ " m.onMapLoadFunc = function(){ document.getElementById('b').value = 'map up'; }; m.geocodeAddress('Square', 'Beijing');", false);
		amap.loadedListener.y_();
		assertEquals("map up", MapScreens.button(page));
		LatLonPoint point = MapScreens.with(MapScreens.with(new LatLonPoint(), "latitude", 39.915), "longitude", 116.404);
		GeocodeAddress address = MapScreens.with(MapScreens.with(new GeocodeAddress(), "formatAddress", "Square"), "point", point);
		a_2 result = MapScreens.with(new a_2(), "addresses", Arrays.asList(address));
		new GeocodeMarkCallback(map, "Square", "Beijing").a(result, 0);
		assertEquals("Square,39.915,0", MapScreens.button(page));
		assertEquals(3, amap.markers.size());
		assertEquals("Square", amap.markers.get(2).c());

		page.script.parseScript("m.addPoi({ id: 'm4', name: 'Tower', longitude: 116.41, latitude: 39.93 });", false);
		assertEquals(4, amap.markers.size());
		assertEquals(39.93, amap.markers.get(3).options.position.latitude, 1e-9);
	}

	/** After a location fix, navigating to a mark starts the map app's navigation to it. */
	@Test
	public void navigationStartsTheMapAppForTheMark() throws Exception {
		AMapLocation fix = new AMapLocation("lbs");
		fix.setLatitude(39.9);
		fix.setLongitude(116.3);
		map.a(fix);
		map.navigateToPoi("m1");
		Intent navi = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", navi.getPackage());
		String uri = navi.getDataString();
		assertTrue(uri, uri.startsWith("androidamap://navi?") && uri.contains("poiname=Gate&poiid=m1&lat=39.908&lon=116.397"));
	}

	/** The POI search as the SDK runs it: it keeps the listener of the last search to answer it. */
	@Implements(c.class)
	public static class PoiSearch {
		static f listener;

		@Implementation
		protected void a(f listener) {
			PoiSearch.listener = listener;
		}
	}

	/** The places a search in a city finds come back to the script as marks named by the keyword, in the city. */
	@Test
	@Config(shadows = PoiSearch.class, instrumentedPackages = "com.amap.api.services.poisearch")
	public void poiSearchInACityNamesItsMarksByTheKeyword() throws Exception {
		page.script.parseScript("var m = document.getElementById('map'); m.onInfoFunc = function(marks){"
				+ " document.getElementById('b').value = marks[0].name + ' in ' + marks[0].city; }; m.searchPoiInCity('Cafe', 'Shanghai');", false);
		PoiMarkSearchListener listener = (PoiMarkSearchListener) PoiSearch.listener;
		LatLonPoint point = MapScreens.with(MapScreens.with(new LatLonPoint(), "latitude", 31.23), "longitude", 121.47);
		PoiItem hit = MapScreens.with(MapScreens.with(new PoiItem(), "address", "1 Bund"), "point", point);
		listener.a(MapScreens.with(MapScreens.with(new com.amap.api.services.poisearch.a_2(), "query", listener.search),
				"items", Arrays.asList(hit)), 0);
		ShadowLooper.idleMainLooper();
		assertEquals("Cafe in Shanghai", MapScreens.button(page));
	}
}
