/*
 * Handles only place-search results; the other listener callbacks are empty. The result callback
 * first reports to the owner through searchAnswered. It then turns each place, in list order, into
 * an address record, and calls the script function named by the owner's zoom callback through the
 * page's script engine.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.welmerex.gaea.client.html.js.JSAddrInfo;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

/**
 * Place search listener: every place found goes to the script's zoom callback as an address
 * record, with 0; a failed or empty search gets null and -1. query holds the city searched in.
 */
final class MapNoopSearchListenerA extends MKSearchListener {
  final BaiduMapView owner;
  final String query;

  MapNoopSearchListenerA(BaiduMapView view, String text) {
    owner = view;
    query = text;

  }

  @Override
  public void onGetPoiResult(MKPoiResult result, int type, int error) {
    owner.searchAnswered();
    // All four checks matter: a nonzero error, a null result, a null list or an empty list each
    // send null and -1 instead of an empty array.
    if (error == 0 && result != null && result.getAllPoi() != null && result.getAllPoi().size() > 0) {
      ArrayList infos = new ArrayList();
      for (int index = 0; index < result.getAllPoi().size(); ++index) {
        MKPoiInfo poi = (MKPoiInfo) result.getAllPoi().get(index);
        JSAddrInfo info = new JSAddrInfo();
        // The coordinates arrive as integer millionths of a degree, so dividing by 1e6 and
        // appending "" gives text; for example, 39915000 becomes "39.915".
        info.latitude = poi.pt.getLatitudeE6() / 1e6 + "";
        info.longitude = poi.pt.getLongitudeE6() / 1e6 + "";
        info.name = poi.name;
        info.address = poi.address;
        info.city = query;
        infos.add(info);
      }
      // The Java list is wrapped in a NativeArray so that script code receives a script array
      // rather than a Java object.
      owner.getDocument().script.callJSFunction(owner.getZoomCallback(), new Object[] { new NativeArray(infos.toArray()), 0 });
    } else {
      owner.getDocument().script.callJSFunction(owner.getZoomCallback(), new Object[] { null, -1 });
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
