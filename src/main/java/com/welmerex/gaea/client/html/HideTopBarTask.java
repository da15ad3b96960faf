/*
 * Runnable that stops the owner's prevPage, when it is set, passing false, and then calls
 * showMainPage(2).
 */
package com.welmerex.gaea.client.html;

final class HideTopBarTask implements Runnable
{
	final HtmlPage2 owner;
	
	HideTopBarTask(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		if (owner.prevPage != null)
		{
			owner.prevPage.stopPage(false);
		}
		
		owner.showMainPage(2);
		
	}
}
