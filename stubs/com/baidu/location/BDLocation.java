/* Plain stand-in for the Baidu location SDK's BDLocation; not the SDK. */
package com.baidu.location;

/** A location fix; the stand-in client never delivers one. */
public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private float direction;
	private float speed;
	private int satelliteNumber;
	private int locType;
	private String time;
	private String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return direction;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
