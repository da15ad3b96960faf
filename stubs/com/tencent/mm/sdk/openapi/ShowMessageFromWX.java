/* Plain stand-in for the old WeChat SDK's ShowMessageFromWX; not the SDK. */
package com.tencent.mm.sdk.openapi;

/** WeChat asking the app to show a message. */
public class ShowMessageFromWX {

	/** The request; WXEntryActivity knows it by type 4. */
	public static class Req extends BaseReq {

		@Override
		public int getType() {
			return 4;
		}
	}
}
