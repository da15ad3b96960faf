/* Plain stand-in for the Sina weibo SDK's access token (obfuscated name g); not the SDK. */
package com.sina.weibo.sdk.a;

/** A sign-in token: user id, token and expiry time, kept as given. */
public class g {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	/** Sets the user id. */
	public void a(String uid) {
		this.uid = uid;
	}

	/** Returns the user id. */
	public String b() {
		return uid;
	}

	/** Sets the token. */
	public void b(String token) {
		this.token = token;
	}

	/** Returns the token. */
	public String c() {
		return token;
	}

	/** Sets the expiry time in milliseconds. */
	public void a(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	/** Returns the expiry time in milliseconds. */
	public long d() {
		return expiresTime;
	}
}
