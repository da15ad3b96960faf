/*
 * Resets the cached host, port and token to empty strings, then sends a fresh "TCP" registration
 * request through a new PushRegistrar. All of this runs on the thread's own stack when started, so
 * the caller does not wait for the request.
 */
package com.welmerex.xpush;

import android.content.Context;

import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.xpush.register.PushRegistrar;

final class TcpConnectThread extends Thread {

	final Context context;
	final EventBroadcastReceiver receiver;
	
	TcpConnectThread(EventBroadcastReceiver receiver, Context context){
		this.receiver = receiver;
		this.context = context;
	}
	
	@Override
	public void run() {
		// clear the cached connection values, then register again over TCP
		AppContextHolder.cachedHost = "";
		AppContextHolder.cachedPort = "";
		AppContextHolder.cachedToken = "";
		PushRegistrar pr = new PushRegistrar(context);
		pr.sendRegisterRequest("TCP", null, false);
	}
	
}
