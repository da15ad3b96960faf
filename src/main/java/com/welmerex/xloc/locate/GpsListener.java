/*
 * Receives Android location callbacks for GpsLocator2 and ends its request on the first fix, a
 * disabled provider or an out-of-service status, each time by stopping updates and calling
 * sendResult.
 */
package com.welmerex.xloc.locate;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * 基于GPS的监听器
 * 
 */
final class GpsListener implements LocationListener {

	final GpsLocator2 gpsLocator;

	/**
	 * 
	 * @param gpsLocator
	 */
	GpsListener(GpsLocator2 gpsLocator) {
		this.gpsLocator = gpsLocator;
	}

	@Override
	public void onLocationChanged(Location location) {
		// 当前时间
		long nowTime = System.currentTimeMillis();
		// 1秒钟以内，大多模拟都是发一个默认经纬度时直接切进下面方法
		if (nowTime - gpsLocator.startTime < 1 * 1000) {
			// A fix within one second of requestUpdates is dropped without setting lastLocation,
			// so sendResult reports the invalid-data message.
			Log2.writeLog("手机模拟位置，停止GPS定位");
			gpsLocator.stopUpdates();
			gpsLocator.sendResult();
			return;
		}
		gpsLocator.lastLocation = location;
		gpsLocator.stopUpdates();
		gpsLocator.sendResult();
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Here sendResult runs before stopUpdates, unlike the other paths; the finished flag still
		// allows only one message.
		gpsLocator.sendResult();
		gpsLocator.stopUpdates();
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Don't care.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		if (status == LocationProvider.OUT_OF_SERVICE
				|| status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			gpsLocator.stopUpdates();
			gpsLocator.sendResult();
			return;
		}
	}
}
