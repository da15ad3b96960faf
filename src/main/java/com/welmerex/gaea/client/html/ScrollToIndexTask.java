/*
 * Runnable that calls slideToLeft on its owner with the index fixed at construction.
 */
package com.welmerex.gaea.client.html;

final class ScrollToIndexTask implements Runnable
{
	final HtmlPage2 owner;
	final int index;
	
	ScrollToIndexTask(HtmlPage2 owner, int index)
	{
		this.owner = owner;
		this.index = index;
	}
	
	@Override
	public void run()
	{
		owner.slideToLeft(index);
	}
}
