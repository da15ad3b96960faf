/* Plain stand-in for the Baidu location SDK's LocationClientOption; not the SDK. */
package com.baidu.location;

/** Options of a location client, kept as given. */
public class LocationClientOption {

	/** Priority: network before GPS. */
	public static final int NetWorkFirst = 2;

	public boolean openGps;
	public String coorType;
	public String addrType;
	public int scanSpan;
	public int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
