/*
 * Enumerates the supported map providers, with None as the no-map choice.
 */
package com.welmerex.gaea.client.html;

public enum MapProvider
{
	Gmap, // google map
	BaiduMap,
	GaoDeMap,
	None;
}
