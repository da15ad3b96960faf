/* Plain stand-in for the old WeChat SDK's IWXAPIEventHandler; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** Told of the requests and answers WeChat sends to the app. */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
