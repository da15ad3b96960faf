/*
 * Calls onDestroyed on the owner's script and then nulls the field; the script must be set when
 * this runs.
 */
package com.welmerex.gaea.client.html;

final class ReleaseHandlerTask implements Runnable
{
	final HtmlPage owner;

	ReleaseHandlerTask(HtmlPage owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.script.onDestroyed();
		owner.script = null;
	}
}
