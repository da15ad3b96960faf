/* Plain stand-in for the Baidu map SDK's MKGeneralListener; not the SDK. */
package com.baidu.mapapi;

/** Told of the map engine's network and key state. */
public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
