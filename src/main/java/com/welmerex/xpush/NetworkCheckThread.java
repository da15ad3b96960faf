/*
 * Worker thread that registers the push client through a registrar built on the service's static
 * context. A missing network is only logged, and registration is attempted regardless.
 */
package com.welmerex.xpush;

import com.welmerex.gaea.client.image.NetworkUtil;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xpush.register.PushRegistrar;

final class NetworkCheckThread extends Thread {
	final BackgroundService service;

	NetworkCheckThread(BackgroundService ins) {
		this.service = ins;
	}



	@Override
	public void run() {
		PushRegistrar registrar = new PushRegistrar(BackgroundService.context);
		if(!NetworkUtil.isNetworkConnected(BackgroundService.context.getApplicationContext())) {
			Log2.logDebug("xpush============> NetworkAvailable==false");
		}
		registrar.register();
	}


	
}
