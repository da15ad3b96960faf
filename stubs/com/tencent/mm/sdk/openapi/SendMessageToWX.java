/* Plain stand-in for the old WeChat SDK's SendMessageToWX; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** Sending a message to WeChat. */
public class SendMessageToWX {

	/** A request to share a message; scene 0 is a chat, 1 the timeline. */
	public static class Req extends BaseReq {

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
