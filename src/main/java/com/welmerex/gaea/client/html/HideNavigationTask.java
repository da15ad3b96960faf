/*
 * Runnable whose only action is calling showMainPage(2) on the owning HtmlPage2.
 */
package com.welmerex.gaea.client.html;

final class HideNavigationTask implements Runnable
{
	final HtmlPage2 owner;
	
	HideNavigationTask(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.showMainPage(2);
		
	}
}
