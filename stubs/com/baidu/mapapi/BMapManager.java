/* Plain stand-in for the Baidu map SDK's BMapManager; not the SDK. */
package com.baidu.mapapi;

/** The map engine handle; the stand-in holds nothing, so destroy has nothing to free. */
public class BMapManager {

	public void destroy() {
	}
}
