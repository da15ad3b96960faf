/*
 * Thread that, when started, dispatches one ActivityState with null params to the GaeaMain
 * instance, off the caller's thread.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;

final class MessageThread extends Thread{
	final TimerManager host;
	MessageThread(TimerManager host){
		super();
		this.host=host;
	}
	public void run(){
			ActivityState act=new ActivityState();
			act.params = null;
			GaeaMain.getInstance().dispatchActivityState(act);
	}
};
