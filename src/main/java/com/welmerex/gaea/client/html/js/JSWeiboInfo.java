package com.welmerex.gaea.client.html.js;

import android.os.Bundle;

import com.sina.weibo.sdk.a.g;
import com.welmerex.gaea.client.base.GaeaMain;

import org.mozilla.javascript.ScriptableObject;

/**
 * The weibo sign-in object (WeiboInfo). The sign-in screens report back to the latest one made,
 * weiboInfo, which keeps what they hand back.
 */
public class JSWeiboInfo extends ScriptableObject {

	private static final long serialVersionUID = -7302915630541823764L;

	public static JSWeiboInfo weiboInfo;

	public JSWeiboInfo() {
		weiboInfo = this;
	}

	@Override
	public String getClassName() {
		return "WeiboInfo";
	}

	/**
	 * Keeps the token a sign-in handed back: uid, access_token and expires_in (seconds from now).
	 */
	public void WeiboCallBack(Bundle extras) {
		if (extras == null) {
			return;
		}
		g token = new g();
		token.a(extras.getString("uid", ""));
		token.b(extras.getString("access_token", ""));
		long expiresIn = 0;
		try {
			expiresIn = Long.parseLong(extras.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		token.a(System.currentTimeMillis() + expiresIn * 1000);
		AccessTokenKeeper.writeAccessToken(GaeaMain.getAppContext(), token);
	}

	/**
	 * Keeps the app key, secret and redirect url a binding handed back.
	 */
	public void WeiboBindCallBack(Bundle extras) {
		if (extras == null) {
			return;
		}
		AccessTokenKeeper.keepWeiboAuth(GaeaMain.getAppContext(), extras.getString("key", ""),
				extras.getString("secret", ""), extras.getString("url", ""));
	}
}
