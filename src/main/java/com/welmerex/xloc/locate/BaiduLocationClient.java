/*
 * Holds one Baidu LocationClient together with the listener registered on it and the state that
 * listener and BaiduLocator share for one location attempt. The listener writes lastLocation and
 * resultReceived and reads cancelled, context, sourceType and requester. stop() sets cancelled and
 * unregisters the listener.
 */
package com.welmerex.xloc.locate;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

public class BaiduLocationClient {
	private String lastResult;
	public LocationClient client = null;
	public BaiduLocationListener listener = null;
	/**
	 * Set by the listener once a fix has been stored. After that, every further callback returns
	 * at once, and BaiduLocator reads the flag to choose its result message.
	 */
	public boolean resultReceived = false;
	boolean cancelled = false;
	Context context;
	// 请求百度定位的类
	BaiduLocator requester = null;
	public BDLocation lastLocation;
	int sourceType = -1;

	public BaiduLocationClient(Context context, BaiduLocator requester,
			int sourceType) {
		resultReceived = false;
		cancelled = false;
		listener = new BaiduLocationListener(this);
		this.client = new LocationClient(context);

		this.client.registerLocationListener(listener);
		this.context = context;
		this.requester = requester;
		this.sourceType = sourceType;
	}

	public void stop() {
		cancelled = true;
		if (client != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/**
	 * Only keeps the summary text and writes it to the log file; any exception is printed, not
	 * thrown.
	 */
	public void setResult(String result) {
		try {
			lastResult = result;
			Log2.writeLog("百度定位结果：" + result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
