/*
 * A timer task that passes its fixed step to HandImage.handleTimerTick and prints any exception
 * instead of letting it escape run.
 */
package com.welmerex.gaea.client.html.view;

import java.util.TimerTask;

class HandImageTimerTask extends TimerTask{
	final HandImage owner;
	
	int step = 0;
	
	public HandImageTimerTask(HandImage owner,int step){
		super();
		this.owner = owner;
		this.step = step;
	}
	
	public void run() {
		try{
			owner.handleTimerTick(this.step);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
}
