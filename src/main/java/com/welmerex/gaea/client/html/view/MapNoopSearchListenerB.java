package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;

/**
 * Search listener that ignores every result callback. The view and query are stored but not read.
 */
final class MapNoopSearchListenerB extends MKSearchListener {
  final BaiduMapView owner;
  final String query;

  MapNoopSearchListenerB(BaiduMapView view, String text) {
    owner = view;
    query = text;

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
