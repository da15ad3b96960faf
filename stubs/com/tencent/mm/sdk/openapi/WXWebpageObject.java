/* Plain stand-in for the old WeChat SDK's WXWebpageObject; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** Web page content of a message. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
