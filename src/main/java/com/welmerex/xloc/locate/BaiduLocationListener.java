/*
 * Turns each Baidu location callback into a LocationInfo record, stores it once through
 * LocationStore and then tells the owning BaiduLocator to finish. It shares flags with
 * BaiduLocationClient: resultReceived turns every callback after the first stored fix into a
 * no-op, and cancelled blocks storing once stop() has run. Before the insert it passes the
 * coordinates through CoordinateConverter and adds the GPS switch state, the first cell's data and
 * the current phone time.
 */
package com.welmerex.xloc.locate;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welmerex.xloc.db.LocationStore;
import com.welmerex.xloc.location.CoordinateConverter;
import com.welmerex.xloc.location.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BaiduLocationListener implements BDLocationListener {

	final BaiduLocationClient locator;

	public BaiduLocationListener(BaiduLocationClient locator) {
		this.locator = locator;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only the first stored fix counts; later callbacks are ignored.
		if (this.locator.resultReceived) {
			return;
		}
		if (location == null) {
			// A null callback clears lastLocation and stores nothing.
			this.locator.lastLocation = null;
			return;
		}
		this.locator.lastLocation = location;

		// 百度定位
		LocationInfo item = new LocationInfo();
		item.requestId = "";
		item.type = "baidu";
		item.errorCode = 0;
		item.latitude = String.valueOf(location.getLatitude());
		item.longitude = String.valueOf(location.getLongitude());

		// The converter takes longitude first and returns {longitude, latitude}. If it returns
		// null or an array of another length, the raw SDK coordinates set above are kept.
		double[] c = CoordinateConverter.convertCoordinate(
				location.getLongitude(), location.getLatitude(),
				this.locator.context);
		if (c != null && c.length == 2) {
			Log2.writeLog("百度数据国测局纠偏后item.latitude=" + c[1] + "item.longitude="
					+ c[0]);
			item.latitude = String.valueOf(c[1]);
			item.longitude = String.valueOf(c[0]);
		}

		// This summary is only passed to setResult for logging. The item is filled alongside it.
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("    error code : ");
		sb.append(location.getLocType());
		sb.append("   latitude : ");
		sb.append(location.getLatitude());
		sb.append("  lontitude : ");
		sb.append(location.getLongitude());
		sb.append(" radius : ");
		sb.append(location.getRadius());
		// The radius becomes the accuracy for every location type.
		item.accuracy = String.valueOf(location.getRadius());
		// 61 GPS定位结果，161 网络定位结果，65 缓存定位结果
		if (location.getLocType() == 61) {
			sb.append(" speed : ");
			sb.append(location.getSpeed());
			sb.append(" satellite : ");
			sb.append(location.getSatelliteNumber());
		} else if (location.getLocType() == 161) {
			sb.append(" addr : ");
			sb.append(location.getAddrStr());
			// An address is set only for network results (161).
			item.address = location.getAddrStr();
		}
		item.time = location.getTime();
		Log2.writeLog("百度地图定位成功服务器时间：" + item.time);
		this.locator.setResult(sb.toString());

		if (item.latitude != "" || item.longitude != "") {
			// Only GPS, network and cache results are stored. Any other type returns here with
			// resultReceived still false, so a later callback or the timer can still finish the
			// request.
			if (location.getLocType() != 61
					&& location.getLocType() != 161
					&& location.getLocType() != 65) {
				return;
			}
			item.netOpen = "1";

			LocationManager locationManager = (LocationManager) this.locator.context
                    .getSystemService(Context.LOCATION_SERVICE);
			// gpsOpen shows whether the system GPS provider is enabled right now, not whether this
			// fix came from GPS.
			boolean isOpen = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isOpen) {
				item.gpsOpen = "1";
			} else {
				item.gpsOpen = "0";
			}
			// The battery field carries the sourceType given to the client's constructor.
			item.battery = String.valueOf(locator.sourceType);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			String str = sdf.format(calendar.getTime());
			item.startupTime = str;
			// Only the first cell in the list is used, with its fields joined by '$'. For example,
			// country 460, network 01, area 1234 and no base coordinates give 460$01$1234$0$0$.
			CellInfoManager manger = CellInfoManager.getInstance();
			ArrayList ls = manger.collectCells(locator.context);
			// collectCells may return null (no telephony service, no cell location, or a negative
			// CDMA station id) or an empty list. Both cases leave bssid and cellId empty.
			if (ls != null && ls.size() != 0) {
				item.cellId = String.valueOf(((CellInfo) ls.get(0)).cellId);
				item.mcc = ((CellInfo) ls.get(0)).radioType;
				item.bssid = ((CellInfo) ls.get(0)).mobileCountryCode + "$"
						+ ((CellInfo) ls.get(0)).mobileNetworkCode + "$"
						+ ((CellInfo) ls.get(0)).locationAreaCode + "$"
						+ ((CellInfo) ls.get(0)).baseLatitude + "$"
						+ ((CellInfo) ls.get(0)).baseLongitude + "$";

			} else {
				item.bssid = "";
				item.cellId = "";
			}
			item.locationType = "2";
			// If stop() came first, cancelled is true, so nothing is stored and the requester is
			// not notified from here.
			if (locator.cancelled == false) {

				LocationStore.getInstance(this.locator.context).insertRecord(
						item, "CellID");
				this.locator.resultReceived = true;
				// onTimeout is also the success path: it reads resultReceived as true, stops the
				// client and sends the stored-result message.
				this.locator.requester.onTimeout();
			}
		}
	}

	/**
	 * POI callbacks are ignored.
	 */
	@Override
	public void onReceivePoi(BDLocation location) {

	}
}
