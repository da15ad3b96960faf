/* Plain stand-in for the Baidu map SDK's MKMapViewListener; not the SDK. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Told of map view events. */
public abstract class MKMapViewListener {

	public abstract void onClickMapPoi(MapPoi poi);

	public abstract void onGetCurrentMap(Bitmap bitmap);

	public abstract void onMapAnimationFinish();

	public abstract void onMapLoadFinish();

	public abstract void onMapMoveFinish();
}
