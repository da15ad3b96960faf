/*
 * Wraps the Sangfor VPN library's shared auth instance for setup, login and logout, reading server
 * and credential settings from the global config. connectVpn resolves the configured host and
 * initializes the tunnel; login then picks certificate or name-and-password authentication. Each
 * method logs and returns false on failure instead of throwing.
 */
package com.welmerex.gaea.client.image;

import android.util.Log;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config2.AppConfig;
import com.sangfor.vpn.auth.SangforNbAuth;
import com.sangfor.vpn.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VpnClient {

	public static String logTag = "vpn";

	/**
	 * 初始化VPN
	 */
	public static boolean connectVpn() {
		boolean result = false;
		try {

			SangforNbAuth auth = SangforNbAuth.getInstance_2();
			AppConfig mSetting = GlobalConfig.getSetting();
			String vpnServerIP;
			try {
				vpnServerIP = mSetting.vpnIp;
				// An empty vpnIp is passed as an empty host name, which InetAddress resolves to
				// the loopback address rather than failing; a null vpnIp throws and the outer
				// catch returns false.
				InetAddress i = InetAddress
						.getByName(vpnServerIP.length() > 0 ? vpnServerIP : "");
				if (i == null || i.getHostAddress() == null) {
					Log.d(logTag, "vpn host error");
					return result;
				}
				// 443 is passed as the default for AppUtils.parseInt when the port setting is
				// used.
				int vpnPort = AppUtils.parseInt(mSetting.vpnPort, 443);
				long ip = VpnCommon.ipToLong(i.getHostAddress());
				// 初始化VPN
				 result = auth.vpnInit(ip, vpnPort);
				if (!result) {
					Log.d(logTag,
							"vpn init fail, errno is " + auth.vpnGeterr());
					return result;
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return result;
			}

		} catch (Exception e) {
			Log.d(logTag, "vpn init fail, errno is " + e.getStackTrace());
			return false;
		}
		return true;
	}

	/**
	 * VPN登录
	 *
	 * @param authType -1表示自动判断，0表示本地证书登录，1表示帐号密码登录
	 */

	public static boolean login(int authType) {
		boolean result = false;
		Log.d(logTag, "doVpnLogin authType " + authType);
		try {
			SangforNbAuth nAuth = SangforNbAuth.getInstance_2();

			AppConfig mSetting = GlobalConfig.getSetting();

			// A negative type picks name-and-password when either a user name or a password is
			// set, else certificate login; e.g. -1 with only a password set becomes 1.
			if (authType < 0) {
				if (mSetting != null
						&& ((mSetting.vpnAuthName != null && mSetting.vpnAuthName.length() > 0) || (mSetting.vpnAuthPassword != null && mSetting.vpnAuthPassword
								.length() > 0))) {
					authType = 1;
				} else {
					authType = 0;
				}
			}
			switch (authType) {
			case 0:
				// mSetting is read without a null check here; a null config throws and the catch
				// returns false.
				String cPwd = mSetting.vpnCertPassword;
				String cID = mSetting.vpnCertFile;
				nAuth.setLoginParam("CertAuth.Certs.PassWord", cPwd);
				nAuth.setLoginParam("CertAuth.Certs.P12File", cID);
				result = nAuth.vpnLogin(0);
				break;
			case 1:
				String user = mSetting.vpnAuthName;

				String pwd = mSetting.vpnAuthPassword;

				nAuth.setLoginParam("NamePasswordAuth.name", user);
				nAuth.setLoginParam("NamePasswordAuth.password", pwd);
				result = nAuth.vpnLogin(1);
				break;
			// Any other explicit type performs no login, so result stays false.
			default:
				Log.w(logTag, "default authType " + authType);
			}
			if (result) {
				Log.i(logTag, "success to call login method");
			} else {
				Log.i(logTag,
						"fail to call login method");
			}
		} catch (Exception e) {
			Log.i(logTag,
					"fail to call login method " + e.getStackTrace());
			result = false;
		}

		return result;
	}

	/**
	 * 关闭VPN
	 */
	public static boolean logout() {
		boolean result = false;

		// Returns whatever vpnLogout reports; an exception yields false.
		try {
			SangforNbAuth auth = SangforNbAuth.getInstance_2();
			result = auth.vpnLogout();
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}
}
