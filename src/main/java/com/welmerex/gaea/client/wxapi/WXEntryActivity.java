/*
 * Runs as an invisible activity that receives WeChat SDK intents, reports their outcome and closes
 * itself. onCreate makes the window transparent, picks an IWXAPI and passes it the launching
 * intent. onNewIntent passes on intents that arrive while the activity is alive. The SDK then
 * calls back onReq or onResp. A response stores 0 or -1 on the shared JSWeixinInfo.weiXinInfo and
 * fires its callback. Both callbacks make the top activity visible again and finish.
 */
package com.welmerex.gaea.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.html.js.JSWeixinInfo;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI           wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupWindow(this);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Alpha 0 makes the window fully transparent, so the user never sees this screen while the
		// callback is handled.
		params.alpha = 0.0f;
		window.setAttributes(params);

		// Reuses the API object already held on the shared weiXinInfo when there is one; otherwise
		// a new one is made for JSWeixinInfo.APPID.
		if (JSWeixinInfo.weiXinInfo == null || JSWeixinInfo.weiXinInfo.api == null) {
			wxApi = WXAPIFactory.createWXAPI(this, JSWeixinInfo.APPID, false);
		} else {
			wxApi = JSWeixinInfo.weiXinInfo.api;
		}

		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent in step with the newest intent, not the one that first started
		// the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are routed by their numeric type: 3 and 4 go to the handlers below, and any
		// other type only reaches the shared closing steps.
		switch (req.getType()) {
		case 3:
			handleGetMessage();
			break;
		case 4:
			handleShowMessage((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		if (GaeaMain.getTopActivity() != null) {
			GaeaMain.getTopActivity().setVisible(true);
		}
		finish();
	}

	private void handleGetMessage() {
	}

	private void handleShowMessage(ShowMessageFromWX.Req showReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only errCode 0 counts as success; any other code, for example -2, is stored as -1.
		int result = -1;

		switch (resp.errCode) {
		case 0:
			result = 0;
			break;
		default:
			result = -1;
			break;
		}

		// The result is stored before the callback fires. With no shared weiXinInfo, the response
		// is dropped and the activity simply closes.
		if (JSWeixinInfo.weiXinInfo != null) {
			JSWeixinInfo.weiXinInfo.result = result;
			JSWeixinInfo.weiXinInfo.executeOnTextCallback();
		}

		if (GaeaMain.getTopActivity() != null) {
			GaeaMain.getTopActivity().setVisible(true);
		}
		finish();
	}
}
