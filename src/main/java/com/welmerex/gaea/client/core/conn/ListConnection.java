/*
 * Lazily created singleton ConnectManager of type 3. The constructor fills in the shared fields
 * only where they are still null: the request list, a LooperThread worker that is started right
 * away, and a DefaultHttpClient built from httpParams. pendingCount reports the size of the
 * request list.
 */
package com.welmerex.gaea.client.core.conn;

import java.util.ArrayList;

import org.apache.http.impl.client.DefaultHttpClient;

public class ListConnection extends ConnectManager {
	private static ListConnection instance = null;
	public Object[] args = new Object[0];
	private static boolean initialized = false;

	public ListConnection() {
		super(3);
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

	public int pendingCount() {

		return requestList.size();
	}

	public static ListConnection getInstance() {
		if (instance == null) {
			instance = new ListConnection();
		}
		return instance;

	}

}
