/*
 * Reads the current serving cell from TelephonyManager and returns it as a list of CellInfo; for
 * GSM, one entry per neighbouring cell follows. The single shared instance keeps the list and the
 * last country, network and area codes in fields. Codes found on an earlier call therefore survive
 * when a later operator string is too short. The returned list is the instance's own field,
 * cleared and refilled on each GSM or CDMA call, so callers see later calls' changes.
 */
package com.welmerex.xloc.locate;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

public class CellInfoManager {

	/**
	 * Created when the class loads. getInstance's lock covers only this read; collectCells is not
	 * synchronized and changes shared fields.
	 */
	private static CellInfoManager instance = new CellInfoManager();

	public synchronized static CellInfoManager getInstance() {
		return instance;
	}

	// 手机基站信息列表
	private ArrayList cells = new ArrayList();
	// 系统电话服务对象，用于获取基站信息
	private TelephonyManager telephonyManager;
	// GSM基站信息
	private GsmCellLocation gsmLocation;
	// CDMA基站信息
	private CdmaCellLocation cdmaLocation;
	// 移动国家代码
	private String countryCode;
	// 移动网络代码
	private String networkCode;
	// 区域码
	private int lac;

	public ArrayList collectCells(Context context) {

		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (null == telephonyManager) {
			// Returns null here, for a missing cell location and for a negative CDMA station id,
			// so callers must check.
			return null;
		}

		// 请求定位后，更新位置信息
		CellLocation.requestLocationUpdate();

		CellInfo ci = new CellInfo();

		// 获取位置信息
		CellLocation location = telephonyManager.getCellLocation();
		if (null == location) {
			return null;
		}

		// 判断网络类型采用GSM还是CDMA
		if (location instanceof GsmCellLocation) {
			gsmLocation = (GsmCellLocation) location;

			lac = gsmLocation.getLac();
			if (telephonyManager != null) {
				// 获取移动国家码和移动网络码
				String operator = telephonyManager.getNetworkOperator();

				if (operator != null) {
					// The operator string is the country code followed by the network code, so
					// "46001" splits into "460" and "01". Shorter strings leave the previous
					// values in place.
					if (operator.length() >= 3) {
						countryCode = operator.substring(0, 3);
					}
					if (operator.length() >= 5) {
						networkCode = operator.substring(3, 5);
					}
				}
			}
			// 默认采取中国的国家码
			if (countryCode == null || "".equals(countryCode)) {
				countryCode = "460";
			}

			// If there is still no network code, digits 4–5 of the IMSI are used, but only when it
			// starts with 460. Without permission getSubscriberId throws and the code stays empty.
			if (networkCode == null || "".equals(networkCode)) {

				TelephonyManager telManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				String imsi = null;
				try {
					imsi = telManager.getSubscriberId();
				} catch (SecurityException e) {
					// Without phone-state access the IMSI is unknown.
				}

				if (imsi != null) {

					if (imsi.startsWith("460")) {
						networkCode = imsi.substring(3, 5);
					}
				}
			}
			ci.cellId = gsmLocation.getCid();
			ci.mobileCountryCode = countryCode;
			ci.mobileNetworkCode = networkCode;
			ci.locationAreaCode = lac;
			ci.radioType = "gsm";
			// The list is cleared only once a new serving cell is known, so the early null returns
			// leave earlier contents in the field.
			this.cells.clear();
			this.cells.add(ci);
			// 根据邻居小区的信息
			List neighboringCellInfo = telephonyManager.getNeighboringCellInfo();
			if (neighboringCellInfo != null) {
				int size = neighboringCellInfo.size();
				// Neighbours copy the serving cell's country, network and area codes but get no
				// radioType, so it stays empty.
				for (int j = 0; j < size; j++) {
					ci = new CellInfo();
					ci.cellId = ((NeighboringCellInfo) neighboringCellInfo
							.get(j)).getCid();
					ci.mobileCountryCode = countryCode;
					ci.mobileNetworkCode = networkCode;
					ci.locationAreaCode = lac;
					this.cells.add(ci);
				}
			}

		} else if (location instanceof CdmaCellLocation) {
			cdmaLocation = (CdmaCellLocation) location;
			// 获得SID
			int bs_id = cdmaLocation.getSystemId();
			// 获得BSID
			int bs_no = cdmaLocation.getBaseStationId();
			// 获得NID
			int bs_net_id = cdmaLocation.getNetworkId();
			// A negative base station id counts as no CDMA cell.
			if (bs_no < 0) {
				return null;
			}

			ci.cellId = bs_no;
			// For CDMA, the network id goes into locationAreaCode and the system id into
			// mobileNetworkCode.
			ci.locationAreaCode = bs_net_id;
			if (telephonyManager != null) {
				String operator = telephonyManager.getNetworkOperator();
				if (operator != null && operator.length() >= 3) {
					countryCode = operator.substring(0, 3);
				}
				if (countryCode == null || "".equals(countryCode)) {
					countryCode = "460";
				}
			}
			ci.mobileCountryCode = countryCode;
			ci.mobileNetworkCode = String.valueOf(bs_id);
			ci.radioType = "cdma";
			// Station coordinates are cast to long, which drops any fraction.
			ci.setBaseLocation(
					(long) cdmaLocation.getBaseStationLatitude(),
					(long) cdmaLocation.getBaseStationLongitude());
			this.cells.clear();
			this.cells.add(ci);
		}

		// For a location that is neither GSM nor CDMA, the list from the previous call is returned
		// unchanged.
		return this.cells;
	}

}
