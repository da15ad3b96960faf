package com.welmerex.gaea.client.html.js;

import android.os.Bundle;

import com.sina.weibo.sdk.a.g;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.welmerex.gaea.client.base.GaeaMain;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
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

	/** The sina sign-in kept: uid, accessToken and expiresTime (ms). */
	public Object jsFunction_readAccessToken() {
		g token = AccessTokenKeeper.readAccessToken(GaeaMain.getAppContext());
		return record(new Object[] { "uid", token.b(), "accessToken", token.c(), "expiresTime", Double.valueOf(token.d()) });
	}

	/** The tencent sign-in kept: accessToken, expiresIn, openid and openkey. */
	public Object jsFunction_readTencentAccessToken() {
		OAuthV2 token = AccessTokenKeeper.readTencentAccessToken(GaeaMain.getAppContext());
		return record(new Object[] { "accessToken", token.getAccessToken(), "expiresIn", token.getExpiresIn(), "openid",
				token.getOpenid(), "openkey", token.getOpenkey() });
	}

	public boolean jsFunction_isTencentSessionValid() {
		return AccessTokenKeeper.isTencentSessionValid(GaeaMain.getAppContext());
	}

	/** The app key, secret and redirect url a binding kept. */
	public Object jsFunction_readWeiboAuth() {
		String[] auth = AccessTokenKeeper.readWeiboAuth(GaeaMain.getAppContext());
		return record(new Object[] { "key", auth[0], "secret", auth[1], "url", auth[2] });
	}

	public void jsFunction_clearWeiboAuth() {
		AccessTokenKeeper.clearWeiboAuth(GaeaMain.getAppContext());
	}

	// a script object of the names and values given in turn
	private Scriptable record(Object[] namesAndValues) {
		Scriptable record = Context.getCurrentContext().newObject(ScriptableObject.getTopLevelScope(this));
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			record.put((String) namesAndValues[i], record, namesAndValues[i + 1]);
		}
		return record;
	}
}
