/* Plain stand-in for the old WeChat SDK's BaseResp; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to a request; 0 in errCode means success. */
public class BaseResp {

	public int errCode;
}
