/*
 * Runnable that calls slideToRight(2) on its owner.
 */
package com.welmerex.gaea.client.html;

final class ScrollToTopTask implements Runnable
{
	final HtmlPage2 owner;
	
	ScrollToTopTask(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.slideToRight(2);
		
	}
}
