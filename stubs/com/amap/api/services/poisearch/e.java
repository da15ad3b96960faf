/* Plain stand-in for the AMap search SDK's POI query (obfuscated name e); not the SDK. */
package com.amap.api.services.poisearch;

/** What to search for, kept as given. */
public class e {

	public final String query;
	public final String category;
	public final String city;
	public int pageSize;
	public int pageNum;

	public e(String query, String category, String city) {
		this.query = query;
		this.category = category;
		this.city = city;
	}

	/** Sets the number of results per page. */
	public void b(int size) {
		pageSize = size;
	}

	/** Sets the page to fetch. */
	public void a(int page) {
		pageNum = page;
	}
}
