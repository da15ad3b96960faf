/*
 * Runnable that keeps a request and a Context and, when run, passes them to owner.aSend with 1 as
 * the first argument.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.core.event.AppInfoEvent;

final class SendRequestTask implements Runnable
{
	final HtmlPage owner;
	 final AppInfoEvent request;
	 final Context context;
	
	SendRequestTask(HtmlPage owner, AppInfoEvent request, Context context)
	{
		this.owner = owner;
		this.request = request;
		this.context = context;
		
	}

	@Override
	public void run()
	{
		owner.aSend(1, this.request, context);
	}
}
