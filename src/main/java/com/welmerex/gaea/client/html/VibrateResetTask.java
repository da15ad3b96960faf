/*
 * Clears the page's isShaking flag so ShakeSensorListener reacts again; the listener schedules
 * this task 2000 ms after a shake.
 */
package com.welmerex.gaea.client.html;

import java.util.TimerTask;

final class VibrateResetTask extends TimerTask
{
	final ShakeSensorListener owner;
	
	VibrateResetTask(ShakeSensorListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
        ((HtmlPage) owner.owner).isShaking = false;
	}
}
