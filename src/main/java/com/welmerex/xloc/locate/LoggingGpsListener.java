/*
 * Ends a GpsLocator2 request on the first fix, a disabled provider or an out-of-service status, as
 * GpsListener does, but writes a log line on each path before calling sendResult.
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
final class LoggingGpsListener implements LocationListener {

	final GpsLocator2 locator;

	/**
	 * 
	 * @param locator
	 */
	LoggingGpsListener(GpsLocator2 locator) {
		this.locator = locator;
	}

	@Override
	public void onLocationChanged(Location location) {
		// 当前时间
		long nowTime = System.currentTimeMillis();
		// 1秒钟以内，大多模拟都是发一个默认经纬度时直接切进下面方法
		if (nowTime - locator.startTime < 1 * 1000) {
			// Fixes within one second of requestUpdates are dropped without setting lastLocation,
			// so the caller gets the invalid-data message.
			Log2.writeLog("手机模拟位置，停止GPS定位");
			locator.stopUpdates();
			locator.sendResult();
			return;
		}
		locator.lastLocation = location;
		locator.stopUpdates();
		Log2.writeLog("GPS定位获取当前最新位置，执行callBackFun");
		locator.sendResult();
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Here sendResult runs before stopUpdates; the finished flag still allows only one
		// message.
		Log2.writeLog("GPS定位ProviderDisabled:" + provider + "，执行callBackFun");
		locator.sendResult();
		locator.stopUpdates();
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Don't care.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		// An AVAILABLE status is ignored; only loss of service ends the request.
		if (status == LocationProvider.OUT_OF_SERVICE
				|| status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
			locator.stopUpdates();
			Log2.writeLog("GPS定位StatusChanged:" + provider + "&&" + status
					+ "，执行callBackFun");
			locator.sendResult();
			return;
		}
	}
}
