/*
 * Runnable that holds a request and a Context from construction and, when run, hands both to
 * owner.aSend with 1 as the first argument, the same call SendRequestTask makes.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.core.event.AppInfoEvent;

final class SendRequestRetryTask implements Runnable
{
	final HtmlPage owner;
	 final AppInfoEvent request;
	 final Context context;
	
	SendRequestRetryTask(HtmlPage owner, AppInfoEvent request, Context context)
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
