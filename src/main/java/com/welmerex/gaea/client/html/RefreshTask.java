/*
 * Runnable that calls onPause on the owner's firstPaintElement.
 */
package com.welmerex.gaea.client.html;

final class RefreshTask implements Runnable
{
	final HtmlPage owner;

	RefreshTask(HtmlPage owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.firstPaintElement.onPause();
	}
}
