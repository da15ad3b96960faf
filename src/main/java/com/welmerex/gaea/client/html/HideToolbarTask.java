/*
 * Runnable that, like HideNavigationTask, just calls showMainPage(2) on its owner.
 */
package com.welmerex.gaea.client.html;

final class HideToolbarTask implements Runnable
{
	final HtmlPage2 owner;
	
	HideToolbarTask(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.showMainPage(2);
		
	}
}
