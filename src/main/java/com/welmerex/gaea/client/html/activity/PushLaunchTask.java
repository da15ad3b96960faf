/*
 * Launches the app named by the owning PushOpenTask's payload in the current app context, passing
 * the push parameters "pagename" and "drectpushparam".
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;

final class PushLaunchTask implements Runnable {
	
	final PushOpenTask task;
	
	PushLaunchTask(PushOpenTask pot){
	    task = pot;
	}

	@Override
	public void run(){
		AppUtils.launchApp(task.payload, GaeaMain
	               .getAppContext(), (String) task.activity.pushParams.get("pagename"),
	               (String) task.activity.pushParams.get("drectpushparam"));
	}
}
