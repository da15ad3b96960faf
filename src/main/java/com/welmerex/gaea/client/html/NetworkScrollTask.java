/*
 * Timer task that polls connectivity and acts only when the result differs from
 * owner.isTimerRunning, the last state stored. Going offline runs onActivate2 and coming online
 * runs onDeactivate, each only if its script string is non-empty. The new state is stored either
 * way, so each change triggers once.
 */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.TimerTask;

final class NetworkScrollTask extends TimerTask
{
	final HtmlPage owner;
	
	NetworkScrollTask(HtmlPage owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		boolean online = AppUtils.isNetworkConnected(owner.hostContext);
		
		if (online != owner.isTimerRunning)
		{
			if (!online)
			{
				if (owner.onActivateScript != null && owner.onActivateScript.length() > 0)
				{
					owner.onActivate2();
				}
			}
			else
			{
				if (owner.onDeactivateScript != null && owner.onDeactivateScript.length() > 0)
				{
					owner.onDeactivate();
				}
			}
			
			owner.isTimerRunning = online;
		}
	}
}
