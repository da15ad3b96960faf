/* Plain stand-in for the old WeChat SDK's WXTextObject; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** Text content of a message. */
public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
