/*
 * Handler that reacts only to message code 10 by calling the owner's shakeScript through
 * owner.script, and only when that is set; other codes are ignored.
 */
package com.welmerex.gaea.client.html;

import android.os.Handler;
import android.os.Message;

final class JsCallHandler extends Handler
{
	final HtmlPage owner;
	
	JsCallHandler(HtmlPage owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch(msg.what)
		{
			case 10:
			{
				if(owner.script != null)
				{
					owner.script.callJSFunction(owner.shakeScript);
				}
				break;
			}
		}
	}
}
