package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;

/**
 * Every search callback here is empty, so bus line, place detail, share link and suggestion
 * results are all ignored.
 */
final class SearchResultListener2 extends MKSearchListener
{

	/**
	 * Captured owner view, save path and request key; the empty callbacks never read them.
	 */
	final BaiduMapView this$0;
	final String val$saveFilePath;
	final String val$requestKey;

	SearchResultListener2(BaiduMapView baiduMapView, String str,
			String str2) {
		this$0 = baiduMapView;
		val$saveFilePath = str;
		val$requestKey = str2;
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
