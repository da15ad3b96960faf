package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.image.VpnClient;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script class SangforInfo, registered on the window: starts and ends the VPN session. The
 * VPN's answers reach the functions given (through JSUtil.onvpnCallback and onvpnStopCallback).
 */
public class JSSangforInfo extends ScriptableObject {

	private static final long serialVersionUID = -3064529143515344596L;

	public JSSangforInfo() {
	}

	@Override
	public String getClassName() {
		return "SangforInfo";
	}

	/** Sets up the VPN; false when it could not start. Its sign-in result goes to callback. */
	public boolean jsFunction_connectVpn(Object callback) {
		JSUtil.vpnCallback_ = callback instanceof Function ? (Function) callback : null;
		JSUtil.script_ = ((JSWindowValue) ScriptableObject.getTopLevelScope(this)).getPageWindow().script;
		return VpnClient.connectVpn();
	}

	/** Ends the VPN session; false when none was open. Its end goes to callback. */
	public boolean jsFunction_logout(Object callback) {
		JSUtil.vpnStopCallback_ = callback instanceof Function ? (Function) callback : null;
		JSUtil.script_ = ((JSWindowValue) ScriptableObject.getTopLevelScope(this)).getPageWindow().script;
		return VpnClient.logout();
	}
}
