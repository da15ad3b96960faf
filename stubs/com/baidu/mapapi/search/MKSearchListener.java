/* Plain stand-in for the Baidu search SDK's MKSearchListener; not the SDK. */
package com.baidu.mapapi.search;

/** Receives search results. */
public abstract class MKSearchListener {

	/** A geocode result; error 0 means found. */
	public abstract void onGetAddrResult(MKAddrInfo result, int error);

	/** A place search result; error 0 means found. */
	public abstract void onGetPoiResult(MKPoiResult result, int type, int error);

	public abstract void onGetBusDetailResult(MKBusLineResult result, int error);

	public abstract void onGetPoiDetailSearchResult(int type, int error);

	public abstract void onGetShareUrlResult(MKShareUrlResult result, int type, int error);

	public abstract void onGetSuggestionResult(MKSuggestionResult result, int error);
}
