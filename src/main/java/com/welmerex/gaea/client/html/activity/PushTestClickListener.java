/*
 * Builds a fixed push notification with an id, type app and a hard-coded JSON message, and hands
 * it to ExMobiEngine.pushNotify to exercise push handling from the test screen.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiPushInfo;

final class PushTestClickListener implements View.OnClickListener {
	
	final ExmobiMainTestActivity activity;
	
	PushTestClickListener (ExmobiMainTestActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ExMobiPushInfo pushInfo = new ExMobiPushInfo();
    	pushInfo.id="108";
    	pushInfo.type="app";
    	// The message is one JSON object written as a Java literal, so every edit must keep each
    	// inner quote escaped for the line to compile.
    	pushInfo.message="{\"app\":\"sampleapp\",\"title\":\"直推app消息，notifyid为direct_app_immediately0_1\",\"titlehead\":\"应用消息\",\"param\":[\"title=title不能作为参数哦\",\"esn=SAMPLEESN0000001\",\"empMobileimsi=000000000000001\",\"remark=停留在这里\",\"custLocaltion=0.000000,0.000000\",\"srvDt=2013-12-20 16:00\",\"imsi=000000000000002\",\"custMobile=10000000000\",\"orderId={5C35861B-859A-4663-BFB7-C3A9E6AB9DB2}\"],\"page\":\"page/all/push/directpushpage.xhtml\",\"notifyid\":\"direct_app_immediately0_1\",\"immediately\":\"0\"}";
    	
    	ExMobiEngine.pushNotify(activity, pushInfo);
	}
}
