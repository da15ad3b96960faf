/* Plain stand-in for the Baidu location SDK's BDLocationListener; not the SDK. */
package com.baidu.location;

/** Receives Baidu location fixes. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
