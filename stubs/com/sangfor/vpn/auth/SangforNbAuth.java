/* Plain stand-in for the Sangfor VPN SDK's SangforNbAuth; not the SDK. */
package com.sangfor.vpn.auth;

import android.content.Context;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;

import java.util.HashMap;
import java.util.Map;

/**
 * VPN sign-in. There is no VPN behind it: setup and sign-in fail, the status is "not connected"
 * and the delegate is never called.
 */
public class SangforNbAuth {

	/** Status: not connected. */
	private static final int STATUS_NONE = 0;

	private static SangforNbAuth instance;

	private final Map<String, String> loginParams = new HashMap<String, String>();
	private IVpnDelegate delegate;
	private String error = "";

	public static synchronized SangforNbAuth getInstance_2() {
		if (instance == null) {
			instance = new SangforNbAuth();
		}
		return instance;
	}

	public void init(Context context, IVpnDelegate delegate) throws SFException {
		this.delegate = delegate;
	}

	/** Sets up a VPN to the address; there is none, so this fails. */
	public boolean vpnInit(long ip, int port) {
		error = "no VPN service";
		return false;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	/** Signs in; with no VPN set up this fails. */
	public boolean vpnLogin(int authType) {
		error = "VPN not set up";
		return false;
	}

	/** Signs out; nothing is signed in, so this fails. */
	public boolean vpnLogout() {
		error = "not signed in";
		return false;
	}

	public void vpnQuit() {
	}

	public int vpnQueryStatus() {
		return STATUS_NONE;
	}

	/** The reason the last call failed, or "" before any call. */
	public String vpnGeterr() {
		return error;
	}
}
