/*
 * Runnable that calls slideToLeft(2) on its owner.
 */
package com.welmerex.gaea.client.html;

final class ScrollFooterTask implements Runnable
{
	final HtmlPage2 owner;
	
	ScrollFooterTask(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.slideToLeft(2);
		
	}
}
