/*
 * Handles only place-search results; the other callbacks are empty. After searchAnswered, each
 * place becomes a MapInfo that is appended to the owner's shared markers list. The same object is
 * set on a new JSMapMark for the script. Once every place is added, refreshOverlays runs before
 * the script callback. Markers already in the list are kept, so each successful search adds to
 * them instead of replacing them.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

/**
 * Place search listener that puts every place found on the map as a marker and hands them all to
 * the script's move callback as marks, with 0; a failed or empty search gets null and -1. query
 * holds the city searched in.
 */
final class MapNoopSearchListenerB extends MKSearchListener {
  final BaiduMapView owner;
  final String query;

  MapNoopSearchListenerB(BaiduMapView view, String text) {
    owner = view;
    query = text;

  }

  @Override
  public void onGetPoiResult(MKPoiResult result, int type, int error) {
    owner.searchAnswered();
    // A null markers list is treated like a failed search: nothing is added, and the callback gets
    // null and -1.
    if (error == 0 && result != null && result.getAllPoi() != null && result.getAllPoi().size() > 0
        && owner.markers != null) {
      ArrayList marks = new ArrayList();
      for (int index = 0; index < result.getAllPoi().size(); ++index) {
        MKPoiInfo poi = (MKPoiInfo) result.getAllPoi().get(index);
        MapInfo info = new MapInfo();
        // Unlike the zoom listener's text records, MapInfo keeps the coordinates as doubles; for
        // example, 121473700 millionths becomes 121.4737.
        info.latitude = poi.pt.getLatitudeE6() / 1e6;
        info.longitude = poi.pt.getLongitudeE6() / 1e6;
        info.title = poi.name;
        info.address = poi.address;
        info.city = query;
        // The record added to markers and the one set on the script mark are the same object, so
        // both refer to one set of values.
        owner.markers.add(info);
        JSMapMark mark = new JSMapMark();
        mark.setMarkInfo(info);
        marks.add(mark);
      }
      owner.refreshOverlays();
      owner.getDocument().script.callJSFunction(owner.getMoveCallback(), new Object[] { new NativeArray(marks.toArray()), 0 });
    } else {
      owner.getDocument().script.callJSFunction(owner.getMoveCallback(), new Object[] { null, -1 });
    }
  }

  @Override
  public void onGetAddrResult(MKAddrInfo result, int error) {
  }

  @Override
  public void onGetBusDetailResult(MKBusLineResult mkbusline, int i) {

  }

  @Override
  public void onGetPoiDetailSearchResult(int i, int j) {

  }

  @Override
  public void onGetShareUrlResult(MKShareUrlResult mkshareurl, int i, int j) {

  }

  @Override
  public void onGetSuggestionResult(MKSuggestionResult mksuggestion, int i) {

  }
}
