/* Plain stand-in for the Sangfor VPN SDK's IVpnDelegate; not the SDK. */
package com.sangfor.vpn;

/** Told of VPN events. */
public interface IVpnDelegate {

	void vpnCallback(int result, int param);

	void vpnRndCodeCallback(byte[] rndCode);
}
