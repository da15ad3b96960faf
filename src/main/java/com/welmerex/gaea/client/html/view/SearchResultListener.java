package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.welmerex.gaea.client.html.activity.MapInfo;

/**
 * Geocode listener for a marker the page gave without coordinates (callback): the point found is
 * written into it and the marker goes on the map. query is the address, label its city. Bus line,
 * POI detail, share URL and suggestion results are ignored.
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
    public void onGetAddrResult(MKAddrInfo result, int error) {
        owner.searchAnswered();
        if (error == 0 && result != null && result.geoPt != null && owner.markers != null) {
            callback.latitude = result.geoPt.getLatitudeE6() / 1e6;
            callback.longitude = result.geoPt.getLongitudeE6() / 1e6;
            // The geocoder answers in the map's own coordinates.
            callback.coordType = "bd09ll";
            owner.addMarker(callback);
        }
    }

    @Override
    public void onGetPoiResult(MKPoiResult result, int type, int error) {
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
