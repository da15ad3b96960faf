/*
 * Wraps AppRegistry's refresh in a Runnable so it can be posted to another thread.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.common.AppRegistry;

final class CommonRefreshTask implements Runnable {

	@Override
	public void run() {
		AppRegistry.getInstance().refresh();
	}

}
