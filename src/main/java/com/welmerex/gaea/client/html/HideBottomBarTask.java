/*
 * Runnable that first stops the owner's parentPage, if there is one, passing false, and then calls
 * showMainPage(2) on the owner.
 */
package com.welmerex.gaea.client.html;

final class HideBottomBarTask implements Runnable
{
	final HtmlPage2 owner;
	
	HideBottomBarTask(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (owner.parentPage != null)
		{
			owner.parentPage.stopPage(false);
		}
		
		owner.showMainPage(2);
		
	}
}
