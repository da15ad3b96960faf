/*
 * Stores and restores login credentials for the Sina Weibo and Tencent Weibo SDKs in Android
 * SharedPreferences. The values of a g token, every Tencent OAuthV2 field and an expiresTime stamp
 * all share the file named by PREFERENCES_NAME, so clear wipes all of them together. The key,
 * secret and url strings live in the separate PREFERENCES_AUTH_NAME file, which only
 * clearWeiboAuth empties. Each write fills an Editor and calls commit, which saves synchronously.
 * Each read falls back to "" or 0 for missing keys, so reads never return null.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sina.weibo.sdk.a.g;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 *
 * 该类用于保存授权后的access token，以及这个access token所对应的用户信息。
 * 
 */
public class AccessTokenKeeper {
	
      private static final String PREFERENCES_NAME = "com_weibo_sdk_android";//用于获取SharedPreferences的对象
      
      private static final String KEY_EXPIRES_IN = "expires_in";//Access-Token的生命周期
      private static final String KEY_ACCESS_TOKEN = "access_token";//用于验证用户有效性的口令
      private static final String KEY_UID = "uid";
      private static final String PREFERENCES_AUTH_NAME = "com_weibo_sdk_android_auth";//用于获取SharedPreferences的认证的对象
      
      
	/**
	 * 保存AccessToken的实体至SharedPreferences（WEIBO）
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token实体
	 */
	public static void writeAccessToken(Context context, g token) {
		// A null context or token is ignored, so nothing is written and the caller gets no signal.
		if (null == context || null == token) {
			return;
		}
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		// The values of b(), c() and d() are stored under uid, access_token and expires_in.
		// readAccessToken passes them back in that order through a(String), b(String) and a(long).
		editor.putString(KEY_UID, token.b());
		editor.putString(KEY_ACCESS_TOKEN, token.c());
		editor.putLong(KEY_EXPIRES_IN, token.d());
		editor.commit();
	}
	
	
	/**
	 * 从SharedPreferences读取AccessToken实体（WEIBO）
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return Token 返回Token对象
	 */
	public static g readAccessToken(Context context) {
		// Unlike writeAccessToken there is no null check on context here. With nothing stored, the
		// token is built from two empty strings and 0.
		g token = new g();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		token.a(pref.getString(KEY_UID, ""));
		token.b(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.a(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}
	
	
	
	/**
	 * 清空Cookie及SharedPreferences中AccessToken信息。（WEIBO\TENCENT）
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static boolean clear(Context context) {
		// Every WebView cookie is removed, not only those of one service.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		// Removes every key in this file, Weibo and Tencent alike, but leaves the key/secret/url
		// file untouched. The method returns commit's success flag.
		editor.clear();
		
		return editor.commit();
	}
	
	/**
	 * 将weibo认证信息保持到SharedPreferences
	 */
	public static void keepWeiboAuth(Context context, String key, String secret, String url){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_AUTH_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.putString("key", key);
		editor.putString("secret", secret);
		editor.putString("url", url);
		
		editor.commit();
	}

	/**
	 * 获取SharedPreferences中认证信息
	 */
	public static String[] readWeiboAuth(Context context){
		// The order is fixed: [0] key, [1] secret, [2] url, each "" when absent.
		String[] res = new String[3];
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_AUTH_NAME, Context.MODE_APPEND);
		res[0] = pref.getString("key", "");
		res[1] = pref.getString("secret", "");
		res[2] = pref.getString("url", "");
		
		return res;
	}
	
	public static void clearWeiboAuth(Context context){
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_AUTH_NAME, Context.MODE_APPEND);
		Editor editor = pref.edit();
		editor.clear();
		
		editor.commit();
	}
	
	
	public static OAuthV2 readTencentAccessToken(Context c) {
		OAuthV2 token = new OAuthV2();
		SharedPreferences pref = c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		token.setRedirectUri(pref.getString("redirectUri", ""));
		token.setClientId(pref.getString("clientId", ""));
		token.setClientSecret(pref.getString("clientSecret", ""));
		token.setResponseType(pref.getString("responseType", ""));
		token.setType(pref.getString("type", ""));
		token.setAuthorizeCode(pref.getString("authorizeCode", ""));
		token.setAccessToken(pref.getString("accessToken", ""));
		token.setExpiresIn(pref.getString("expiresIn", ""));
		token.setGrantType(pref.getString("grantType", ""));
		token.setRefreshToken(pref.getString("refreshToken", ""));
		token.setClientIP(pref.getString("clientIP", ""));
		token.setAppFrom(pref.getString("appFrom", ""));
		token.setOpenid(pref.getString("openid", ""));
		token.setOpenkey(pref.getString("openkey", ""));
		token.setScope(pref.getString("scope", ""));
		return token;
	}
	
	public static void keepTencentToken(Context c, OAuthV2 v) {
		SharedPreferences pref = c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		Editor edit = pref.edit();
		edit.putString("redirectUri", v.getRedirectUri());
		edit.putString("clientId", v.getClientId());
		edit.putString("clientSecret", v.getClientSecret());
		edit.putString("responseType", v.getResponeType());
		edit.putString("type", v.getType());
		edit.putString("authorizeCode", v.getAuthorizeCode());
		edit.putString("accessToken", v.getAccessToken());
		edit.putString("expiresIn", v.getExpiresIn());
		edit.putString("grantType", v.getGrantType());
		edit.putString("refreshToken", v.getRefreshToken());
		// expiresTime is an absolute deadline in epoch milliseconds: with expiresIn "7200" saved
		// at time T it becomes T + 7,200,000. Long.parseLong throws NumberFormatException on a
		// null or non-numeric expiresIn, and since that happens before commit, nothing is saved.
		edit.putLong("expiresTime", System.currentTimeMillis() + Long.parseLong(v.getExpiresIn()) * 1000);
		edit.putString("clientIP", v.getClientIP());
		edit.putString("appFrom", v.getAppFrom());
		edit.putString("openid", v.getOpenid());
		edit.putString("openkey", v.getOpenkey());
		edit.putString("scope", v.getScope());
		edit.commit();
	}
	
	public static boolean isTencentSessionValid(Context c) {
		SharedPreferences pref = c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		String token = pref.getString("accessToken", "");
		long expiresTime = pref.getLong("expiresTime", 0);
		// A session counts as valid when accessToken is non-empty and expiresTime is either 0
		// (never stored) or still later than the current clock.
		return !TextUtils.isEmpty(token) && (expiresTime == 0 || (System.currentTimeMillis() < expiresTime));
	}
	
	public static void keepAccessToken(Context c, g sinaToken) {
		SharedPreferences pref = c.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		Editor edit = pref.edit();
		edit.putString("token", sinaToken.c());
		// This writes the same expiresTime key that keepTencentToken writes and
		// isTencentSessionValid reads, so whichever ran last decides that check. The token string
		// goes under "token", separate from access_token.
		edit.putLong("expiresTime", sinaToken.d());
		edit.commit();
	}
}
