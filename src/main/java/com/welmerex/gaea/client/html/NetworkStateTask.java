/*
 * Polls connectivity like NetworkScrollTask, but keeps the last state in owner.pendingFlag. It
 * calls onActivate2 on going offline or onDeactivate on coming online without checking any script.
 */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.TimerTask;

final class NetworkStateTask extends TimerTask
{
	final HtmlPage2 owner;
	
	NetworkStateTask(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		boolean online = AppUtils.isNetworkConnected(owner.hostContext);
		
		if (online != owner.pendingFlag)
		{
			if (!online)
			{
				owner.onActivate2();
			}
			else
			{
				owner.onDeactivate();
			}
			
			owner.pendingFlag = online;
		}
	}
}
