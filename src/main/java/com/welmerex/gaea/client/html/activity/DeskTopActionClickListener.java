/*
 * Maps a desktop button's action code to a script event, and only action 1 does anything. It sends
 * a ScriptMessage named "script:exit_" through the EventDispatcher singleton with event type 2 and
 * the stored context. Every other code is ignored.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.View;

import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;

final class DeskTopActionClickListener implements View.OnClickListener
{

	final DeskTopActivity activity;
	final int action;
	final Context context;

	DeskTopActionClickListener(DeskTopActivity deskTopActivity, int action, Context context)
	{
		activity = deskTopActivity;
		this.action = action;
		this.context = context;
	}

	public void onClick(View view)
	{
		switch (action)
		{
		case 1:
			String callName = "script:exit_";
			ScriptMessage scptMsg = new ScriptMessage();
			scptMsg.name = callName;

			EventDispatcher.getInstance().dispatchOrFallback((short) 2, scptMsg, context);
			break;

		default:
			break;
		}
	}

}
