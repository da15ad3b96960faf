/*
 * Runs one Baidu location request under a deadline and reports its outcome to a Handler as a
 * single Message. start() arms a one-shot Timer whose LocatorTimeoutTask calls onTimeout; the
 * listener also calls onTimeout once it has stored a fix. Either way onTimeout stops the client,
 * and sendResult posts 3001 if a record was stored or 3002 if not. The finished flag lets only one
 * message through per start.
 */
package com.welmerex.xloc.locate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Timer;

//百度定位请求类
public class BaiduLocator {

	private BaiduLocationClient baiduLocator;
	// 超时时间
	public long timeoutMs = 10000;
	private Timer timeoutTimer = null;
	private LocationClient baiduClient;
	private Handler handler;

	private boolean insertedToDb;
	// 结果是否已经传回调用类
	private boolean finished = false;

	/**
	 * With a null context, nothing is created and the client, wrapper and handler stay null, so
	 * start returns 1 without contacting the SDK.
	 */
	public BaiduLocator(Context context, Handler hdl, int sourceType) {
		if (context != null) {
			this.baiduLocator = new BaiduLocationClient(context, this,
					sourceType);
			this.baiduClient = baiduLocator.client;
			this.handler = hdl;
			insertedToDb = false;
		}
	}

	private void cancelTimeout() {
		if (this.timeoutTimer != null) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
	}

	public int start() {
		// A timer is armed only if none is pending, so repeated start calls do not stack
		// deadlines.
		if (this.timeoutTimer == null) {
			this.timeoutTimer = new Timer();
			this.timeoutTimer.schedule(new LocatorTimeoutTask(this),
					this.timeoutMs);
		}
		finished = false;
		// The result stays 1 when there is no client or it did not start; otherwise it is
		// requestLocation's code.
		int result = 1;
		if (baiduClient != null) {
			baiduClient.start();

			if (baiduClient != null && baiduClient.isStarted()) {

				result = baiduClient.requestLocation();

			}

		}

		return result;

	}

	/**
	 * Asks the running client for a new fix (PositionTimerTask calls it on each tick). Returns 1
	 * if the client is missing or stopped, otherwise the code from requestLocation.
	 */
	public int reportLocation() {
		int result = 1;
		if (baiduClient != null && baiduClient.isStarted()) {
			result = baiduClient.requestLocation();
		}
		return result;
	}

	/**
	 * Asks for gcj02 coordinates with full address and network-first priority; scanSpan goes to
	 * the SDK unchanged.
	 */
	public void setOptions(boolean openGPS, int scanSpan) {
		if (this.baiduClient != null) {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(openGPS);
			option.setAddrType("all");
			option.setCoorType("gcj02");
			option.setScanSpan(scanSpan);
			option.setPriority(LocationClientOption.NetWorkFirst);
			this.baiduClient.setLocOption(option);
		}

	}

	public void stop() {
		if (this.baiduClient != null) {
			this.baiduClient.stop();
		}

		if (this.baiduLocator != null) {
			this.baiduLocator.stop();
		}
		// Nulling both references makes later reportLocation and setOptions calls no-ops.
		this.baiduClient = null;
		this.baiduLocator = null;
		cancelTimeout();
	}

	protected void onTimeout() {
		// resultReceived must be copied before stop() nulls baiduLocator.
		insertedToDb = this.baiduLocator.resultReceived;
		stop();
		Log2.writeLog("百度定位结束，数据是否插入数据库：" + insertedToDb);
		sendResult();
	}

	public void sendResult() {
		if (finished) { // 防止重复发送
			return;
		}
		finished = true;

		Message msg = new Message();
		// 3001 means the listener stored a record before finishing; 3002 is sent otherwise, such
		// as when the deadline passes first.
		if (insertedToDb)
			msg.what = 3001;
		else
			msg.what = 3002;
		handler.sendMessage(msg);
	}
}
