/* Plain stand-in for the old WeChat SDK's BaseReq; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** A request to or from WeChat. */
public abstract class BaseReq {

	/** Names one request. */
	public String transaction;

	/** The kind of request. */
	public abstract int getType();
}
