package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GaodeMapElement;

import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * Script wrapper of an AMap map (gaodemap): its searches, places and routes, and the functions
 * it calls back (onMarkerFunc: marks an address search adds, onInfoFunc: places found in a city,
 * onPoiFunc: places found by address, onMapLoadFunc: the map is up).
 */
public class JSGaodeMapValue extends JSCtrlValue {

	private static final long serialVersionUID = -2135607937179172670L;

	public JSGaodeMapValue() {
	}

	@Override
	public String getClassName() {
		return "JSGaodeMapValue";
	}

	private GaodeMapElement map() {
		return (GaodeMapElement) view_;
	}

	public void jsFunction_geocodeAddress(String address, String city) {
		map().geocodeAddress(address, city);
	}

	public void jsFunction_searchPoi(String address, String city) {
		map().searchPoi(address, city);
	}

	public void jsFunction_searchPoiInCity(String address, String city) {
		map().searchPoiInCity(address, city);
	}

	public void jsFunction_setMapCenter(double longitude, double latitude) {
		map().setMapCenter(longitude, latitude);
	}

	/** Adds a place: a MapMark, or an object with id, name, description, longitude and latitude. */
	public void jsFunction_addPoi(Object poi) {
		map().addPoi(JSMapMark.toMapInfo(poi));
	}

	public void jsFunction_removePoi(String id) {
		map().removePoi(id);
	}

	public void jsFunction_clearPoints() {
		map().clearPoints();
	}

	/** Draws a route through an array of places, kept under key. */
	public void jsFunction_addRoute(Object points, String key) {
		ArrayList route = new ArrayList();
		for (Object point : ((NativeArray) points).toArray()) {
			route.add(JSMapMark.toMapInfo(point));
		}
		map().addRoute(route, key);
	}

	public void jsFunction_removePolyline(String key) {
		map().removePolyline(key);
	}

	public void jsFunction_clearOverlays() {
		map().clearOverlays();
	}

	public Object jsGet_selectedPoi() {
		return JSMapMark.wrap(this, map().getSelectedPoi());
	}

	public Object jsGet_onMarkerFunc() {
		return map().getOnMarkerFunc();
	}

	public void jsSet_onMarkerFunc(Object function) {
		map().setOnMarkerFunc(function instanceof Function ? (Function) function : null);
	}

	public Object jsGet_onInfoFunc() {
		return map().getOnInfoFunc();
	}

	public void jsSet_onInfoFunc(Object function) {
		map().setOnInfoFunc(function instanceof Function ? (Function) function : null);
	}

	public Object jsGet_onPoiFunc() {
		return map().getOnPoiFunc();
	}

	public void jsSet_onPoiFunc(Object function) {
		map().setOnPoiFunc(function instanceof Function ? (Function) function : null);
	}

	public Object jsGet_onMapLoadFunc() {
		return map().getOnMapLoadFunc();
	}

	public void jsSet_onMapLoadFunc(Object function) {
		map().setOnMapLoadFunc(function instanceof Function ? (Function) function : null);
	}
}
