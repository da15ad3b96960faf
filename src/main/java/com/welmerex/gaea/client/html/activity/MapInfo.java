package com.welmerex.gaea.client.html.activity;

/**
 * One point on a map page: a marker read from the page, a point of a line, or a search hit.
 * A coordinate of -1 means it is not known yet, and the point waits for a search.
 */
public class MapInfo {
	public String id = "";
	public String title = "";
	public String description = "";
	public String city = "";
	public String district;
	public String address;
	public double latitude = -1;
	public double longitude = -1;
	/** "bd09ll" for the Baidu map's own coordinates, "wgs84" for GPS ones. */
	public String coordType = "bd09ll";
	public String iconPath = "";
	/** Markers of one group make up one line or polygon. */
	public String groupName;
	public String tag = "";
	public String extra = "";
	/** Id of the marker to route to from this one's popup; empty routes to this point. */
	public String navigateKey;
	public boolean visible = true;
	public boolean showMarker = true;
	/** What a search for this point does with its result. */
	public SearchType searchType = SearchType.Search_Mark;
}
