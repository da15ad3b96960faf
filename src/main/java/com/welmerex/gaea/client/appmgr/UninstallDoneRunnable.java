/*
 * Reloads the AppRegistry when run; UninstallThread posts it after a silent uninstall.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.common.AppRegistry;

final class UninstallDoneRunnable implements Runnable {

	final UninstallThread owner;
	
	UninstallDoneRunnable(UninstallThread owner) {
		this.owner = owner;
	}
		
	@Override
	public void run(){
		AppRegistry.getInstance().reload();
	}
}
