/* Plain stand-in for the old WeChat SDK's IWXAPI; not the SDK. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The app's link to WeChat. */
public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	/** Reads a WeChat request or answer from the intent and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
