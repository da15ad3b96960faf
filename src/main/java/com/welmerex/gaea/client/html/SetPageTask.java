/*
 * Runnable that calls slideToRight on its owner with the index given at construction.
 */
package com.welmerex.gaea.client.html;

final class SetPageTask implements Runnable
{
	final HtmlPage2 owner;
	final int index;
	
	SetPageTask(HtmlPage2 owner, int index)
	{
		this.owner = owner;
		this.index = index;
	}
	
	@Override
	public void run()
	{
		owner.slideToRight(index);
	}
}
