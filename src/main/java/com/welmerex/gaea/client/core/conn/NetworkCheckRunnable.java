package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Dispatches the stream message only if the network is connected. Otherwise it goes to the stream
 * error handling, so the request always gets a result.
 */
final class NetworkCheckRunnable implements Runnable {
    final ConnectManager2 owner;
    final Context context;
    
    final StreamMessage request;
    
    NetworkCheckRunnable(ConnectManager2 owner, StreamMessage streamMessage, Context context) {
        this.owner = owner;
        this.request = streamMessage;
        this.context = context;
    }

    @Override
	public void run() {
		if (AppUtils.isNetworkConnected(GaeaMain.getTopActivity())) {
			EventDispatcher.getInstance().dispatch(
					0, request, context);
		} else {
			AppUtils.handleStreamError(request, context);
		}
	}
}
