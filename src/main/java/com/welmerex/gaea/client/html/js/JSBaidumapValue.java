package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BaiduMapView;

import org.mozilla.javascript.Function;

/**
 * Script wrapper of a Baidu map (baidumap): its searches, marks, lines and areas, and the
 * functions it calls back (click: marks a search adds, move: addresses and places found, zoom:
 * places found by address, load: the map is up).
 */
public class JSBaidumapValue extends JSCtrlValue {

	private static final long serialVersionUID = 1165029874842809633L;

	public JSBaidumapValue() {
	}

	@Override
	public String getClassName() {
		return "JSBaidumapValue";
	}

	private BaiduMapView map() {
		return (BaiduMapView) view_;
	}

	public void jsFunction_searchAddress(String query, String region) {
		map().searchAddress(query, region);
	}

	public void jsFunction_searchMarksByName(String query, String city) {
		map().searchMarksByName(query, city);
	}

	public void jsFunction_searchAddGeoMark(String query, String city) {
		map().searchAddGeoMark(query, city);
	}

	public void jsFunction_searchGeoResult(String query, String city) {
		map().searchGeoResult(query, city);
	}

	public void jsFunction_setCenter(double longitude, double latitude) {
		map().setCenter(longitude, latitude);
	}

	/** Adds a mark: a MapMark, or an object with id, name, description, longitude, latitude and group. */
	public void jsFunction_addMarker(Object mark) {
		map().addMarker(JSMapMark.toMapInfo(mark));
	}

	public void jsFunction_clearMarkers() {
		map().clearMarkers();
	}

	public boolean jsFunction_removeNamedMarkers() {
		return map().removeNamedMarkers();
	}

	public void jsFunction_removeMarkersBySuffix(String suffix) {
		map().removeMarkersBySuffix(suffix);
	}

	/** Draws the marks of a group as a line, or as an area, in the given style. */
	public void jsFunction_updateLineGraphic(String group, String style) {
		map().updateLineGraphic(group, style);
	}

	public void jsFunction_updatePolygonGraphic(String group, String style) {
		map().updatePolygonGraphic(group, style);
	}

	public boolean jsFunction_removeGraphicByKey(String group) {
		return map().removeGraphicByKey(group);
	}

	public Object jsGet_selectedMarker() {
		return JSMapMark.wrap(this, map().getSelectedMarker());
	}

	public Object jsGet_clickCallback() {
		return map().getClickCallback();
	}

	public void jsSet_clickCallback(Object function) {
		map().setClickCallback(function instanceof Function ? (Function) function : null);
	}

	public Object jsGet_moveCallback() {
		return map().getMoveCallback();
	}

	public void jsSet_moveCallback(Object function) {
		map().setMoveCallback(function instanceof Function ? (Function) function : null);
	}

	public Object jsGet_zoomCallback() {
		return map().getZoomCallback();
	}

	public void jsSet_zoomCallback(Object function) {
		map().setZoomCallback(function instanceof Function ? (Function) function : null);
	}

	public Object jsGet_loadCallback() {
		return map().getLoadCallback();
	}

	public void jsSet_loadCallback(Object function) {
		map().setLoadCallback(function instanceof Function ? (Function) function : null);
	}
}
