/* Plain stand-in for the Sangfor VPN SDK's VpnCommon; not the SDK. */
package com.sangfor.vpn.common;

/** VPN helpers. */
public class VpnCommon {

	/** Packs a dotted IPv4 address into a number, first part highest: "1.2.3.4" gives 0x01020304. */
	public static long ipToLong(String ip) {
		long value = 0;
		String[] parts = ip.split("\\.");
		for (int i = 0; i < parts.length; i++) {
			value = (value << 8) | (Long.parseLong(parts[i]) & 0xFF);
		}
		return value;
	}
}
