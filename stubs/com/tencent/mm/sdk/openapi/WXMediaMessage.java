/* Plain stand-in for the old WeChat SDK's WXMediaMessage; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** A message to share: title, description, thumbnail and content, kept as given. */
public class WXMediaMessage {

	/** The content of a message. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
