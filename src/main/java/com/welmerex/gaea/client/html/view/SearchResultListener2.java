package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.welmerex.gaea.client.html.activity.MapInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

/**
 * Geocode listener that puts the point found on the map as a new marker and hands it to the
 * script's click callback as a mark, with 0; a failed search gets null and -1. Bus line, place
 * detail, share link and suggestion results are ignored.
 */
final class SearchResultListener2 extends MKSearchListener
{

	/**
	 * The owner view, the address searched and its city.
	 */
	final BaiduMapView this$0;
	final String query;
	final String city;

	SearchResultListener2(BaiduMapView baiduMapView, String str,
			String str2) {
		this$0 = baiduMapView;
		query = str;
		city = str2;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int error)
	{
		this$0.searchAnswered();
		if (error == 0 && result != null && result.geoPt != null && this$0.markers != null)
		{
			MapInfo info = new MapInfo();
			info.latitude = result.geoPt.getLatitudeE6() / 1e6;
			info.longitude = result.geoPt.getLongitudeE6() / 1e6;
			info.title = query;
			info.city = city;
			info.address = result.strAddr;
			this$0.addMarker(info);
			JSMapMark mark = new JSMapMark();
			mark.setMarkInfo(info);
			this$0.getDocument().script.callJSFunction(this$0.getClickCallback(), new Object[] { mark, 0 });
			return;
		}
		this$0.getDocument().script.callJSFunction(this$0.getClickCallback(), new Object[] { null, -1 });
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error)
	{
	}

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int error)
	{
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error)
	{
		 
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult result, int type, int error)
	{
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult result, int error)
	{}

}
