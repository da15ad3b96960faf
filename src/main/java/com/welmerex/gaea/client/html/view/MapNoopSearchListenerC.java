/*
 * Handles only the address-to-point lookup; the other callbacks are empty. After telling the owner
 * through searchAnswered, it builds one address record and passes it to the script function named
 * by the owner's move callback. The record's name is the searched address text, its address is the
 * address string from the result, and its city is the searched city.
 */
package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.welmerex.gaea.client.html.js.JSAddrInfo;

/**
 * Geocode listener: the point found goes to the script's move callback as an address record, with
 * 0; a failed search gets null and -1. firstQuery is the address searched, secondQuery its city.
 */
final class MapNoopSearchListenerC extends MKSearchListener {
  final BaiduMapView owner;
  final String firstQuery;
  final String secondQuery;

  MapNoopSearchListenerC(BaiduMapView view, String first, String second) {
    owner = view;
    firstQuery = first;
    secondQuery = second;

  }

  @Override
  public void onGetAddrResult(MKAddrInfo result, int error) {
    owner.searchAnswered();
    // A result without a point counts as a failure even when error is 0.
    if (error == 0 && result != null && result.geoPt != null) {
      JSAddrInfo info = new JSAddrInfo();
      // Converted from millionths of a degree to decimal text; for example, -33868800 gives
      // "-33.8688".
      info.latitude = result.geoPt.getLatitudeE6() / 1e6 + "";
      info.longitude = result.geoPt.getLongitudeE6() / 1e6 + "";
      info.name = firstQuery;
      info.address = result.strAddr;
      info.city = secondQuery;
      // A single record is passed here, while the marker listener sends an array to the same move
      // callback, so script code on that callback may receive either shape.
      owner.getDocument().script.callJSFunction(owner.getMoveCallback(), new Object[] { info, 0 });
    } else {
      owner.getDocument().script.callJSFunction(owner.getMoveCallback(), new Object[] { null, -1 });
    }
  }

  @Override
  public void onGetPoiResult(MKPoiResult result, int type, int error) {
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
