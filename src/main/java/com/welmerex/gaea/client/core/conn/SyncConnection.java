/*
 * Lazily created singleton ConnectManager of type 2. Like ListConnection, it creates the request
 * list, a started LooperThread worker and a DefaultHttpClient from httpParams where these are
 * still null. pendingCount reports the list size.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.BaseEvent;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

public class SyncConnection extends ConnectManager {

	private static SyncConnection instance = null;

	public SyncConnection() {
		super(2);
		if (requestList == null) {
			requestList = new ArrayList<>();
		}
		if (workerThread == null) {
			workerThread = new LooperThread(this);
			workerThread.start();
		}
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(httpParams);
		}
	}

	public int sendPair(String key, String value) {
		return 0;
	}

	public int pendingCount() {

		return requestList.size();
	}

	public static SyncConnection getInstance() {
		if (instance == null) {
			instance = new SyncConnection();
		}

		return instance;
	}

	@Override
	public boolean addHttpRequest(BaseEvent event) {
		// The base result is ignored, so this method always returns true.
		super.addHttpRequest(event);
		return true;
	}
}
