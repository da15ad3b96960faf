package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.welmerex.gaea.client.html.activity.MapInfo;

/**
 * Search listener that carries the query, label and MapInfo callback for a single search. Bus
 * line, POI detail, share URL and suggestion results are ignored.
 */
final class SearchResultListener extends MKSearchListener {
    final BaiduMapView owner;
    final String query;
    final String label;
    final MapInfo callback;

    SearchResultListener(BaiduMapView owner, String query, String label, MapInfo callback) {
        this.owner = owner;
        this.query = query;
        this.label = label;
        this.callback = callback;
    }

    @Override
    public void onGetBusDetailResult(MKBusLineResult result, int i) {
    }

    @Override
    public void onGetPoiDetailSearchResult(int i, int i2) {
    }

    @Override
    public void onGetShareUrlResult(MKShareUrlResult result, int i, int i2) {
    }

    @Override
    public void onGetSuggestionResult(MKSuggestionResult result, int i) {
    }
}
