package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;

/**
 * Search listener that ignores every result callback. Both queries and the view are stored but not
 * read.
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
