package com.welmerex.gaea.client.html.activity;

import android.content.Context;

import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;

/**
 * One button of a bottom floating bar: the action it runs (item) and the bar that runs it.
 */
class BottomBarItemHolder
{
	Bar bar = new Bar();
	Item item = new Item();

	/**
	 * The button's action, a script, and the parameters it is run with.
	 */
	static class Item
	{
		String action = "";
		HeaderMap params = new HeaderMap();
	}

	static class Bar
	{
		final ActionRunner listener = new ActionRunner();
	}

	static class ActionRunner
	{
		/** Runs the action script through the logic module, with its parameters. */
		void onAction(String action, HeaderMap params, Context context)
		{
			ScriptMessage message = new ScriptMessage();
			message.name = action;
			message.params = params;
			EventDispatcher.getInstance().dispatch(2, message, context);
		}
	}
}
