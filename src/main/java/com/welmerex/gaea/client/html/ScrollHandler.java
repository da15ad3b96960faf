/*
 * Animates the horizontal slide between the main page and a left or right side panel, one step per
 * message, with the mode chosen by msg.arg1: 0 moves the open side panel away, 1 brings the left
 * panel in and 2 brings the right panel in. Each step moves mainRect and the side rect together by
 * dp(40) and calls requestRedraw. When a step finds the panel already at its end, it pins the
 * positions, clears isBusy and calls startPage with the owner's transitionMode. returningFromLeft
 * decides which panel case 0 closes.
 */
package com.welmerex.gaea.client.html;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.image.AppUtils;

final class ScrollHandler extends Handler
{
	final HtmlPage2 owner;
	
	ScrollHandler(HtmlPage2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// The mode is read from arg1, not what; any value other than 0, 1 or 2 is ignored.
		switch (msg.arg1)
		{
			case 0: // slide back to the main page
			{
				if (owner.returningFromLeft)
				{
					int dx = AppUtils.dp(40);
					// Example with leftRect.width 300 and a 40 px step: mainRect.x goes 300, 260
					// and on down to 20. Then 20 - 40 < 0 pins mainRect.x to 0 and leftRect.x to
					// -300, and the next message takes the finishing branch.
					if (owner.leftRect.x > -owner.leftRect.width)
					{
						if (owner.mainRect.x - dx < 0)
						{
							owner.mainRect.x = 0;
							owner.leftRect.x = -owner.leftRect.width;
						}
						else
						{
							owner.mainRect.x -= dx;
							owner.leftRect.x -= dx;
						}
						owner.requestRedraw();
					}
					else
					{
						// Finishing step: clearing returningFromLeft makes a later case 0 close
						// the right panel unless the flag is set again.
						owner.leftRect.x = -owner.leftRect.width;
						owner.mainRect.x = 0;
						
						owner.returningFromLeft = false;
						
						owner.isBusy = false;
						owner.startPage(owner.transitionMode, false);
						// An overlay page, a page with a context menu, or a modal panel whose x
						// flag is set gets an ActivityState event with running, ready and selected
						// true instead of a plain redraw; otherwise only a registered page is
						// redrawn.
						if (owner.currentPage != null && (owner.currentPage.isOverlay || owner.currentPage.contextMenu != null
							|| (owner.currentPage.modalPanel != null && owner.currentPage.modalPanel.x)))
						{
							ActivityState event = new ActivityState();
							event.params = null;
							event.running = true;
							event.ready = true;
							event.selected = true;
							GaeaMain.getInstance().dispatchActivityState(event);
						}
						else if(owner.currentPage != null && owner.currentPage.isRegistered)
						{
							owner.requestRedraw();
						}
					}
				}
				else
				{
					int dx = AppUtils.dp(40);
					if (owner.rightRect.x < owner.mainRect.width)
					{
						// Closing the right panel moves both rects to the right; a step that would
						// push rightRect.x past mainRect.width pins it there and returns
						// mainRect.x to 0.
						if (owner.rightRect.x + dx > owner.mainRect.width)
						{
							owner.rightRect.x = owner.mainRect.width;
							owner.mainRect.x = 0;
						}
						else
						{
							owner.mainRect.x += dx;
							owner.rightRect.x += dx;
						}
						owner.requestRedraw();
					}
					else
					{
						owner.rightRect.x = owner.mainRect.width;
						owner.mainRect.x = 0;
						
						owner.returningFromLeft = false;
						
						owner.isBusy = false;
						owner.startPage(owner.transitionMode, false);
						if (owner.currentPage != null && (owner.currentPage.isOverlay || owner.currentPage.contextMenu != null
							|| (owner.currentPage.modalPanel != null && owner.currentPage.modalPanel.x)))
						{
							ActivityState event = new ActivityState();
							event.params = null;
							event.running = true;
							event.ready = true;
							event.selected = true;
							GaeaMain.getInstance().dispatchActivityState(event);
						}
						else if(owner.currentPage != null && owner.currentPage.isRegistered)
						{
							owner.requestRedraw();
						}
					}
				}
				break;
			}
			
			case 1: // slide the left page in
			{
				int dx = AppUtils.dp(40);
				if (owner.leftRect.x < 0)
				{
					// Example: leftRect.x at -20 plus a 40 px step would pass 0, so leftRect.x is
					// pinned to 0 and mainRect.x to the panel width.
					if (owner.leftRect.x + dx > 0)
					{
						owner.leftRect.x = 0;
						owner.mainRect.x = owner.leftRect.width;
					}
					else
					{
						owner.mainRect.x += dx;
						owner.leftRect.x += dx;
					}
					owner.requestRedraw();
				}
				else
				{
					owner.needsRedraw2 = false;
					owner.leftRect.x = 0;
					owner.isBusy = false;
					owner.startPage(owner.transitionMode, false);
					owner.requestRedraw();
				}
				break;
			}
			
			case 2: // slide the right page in
			{
				int dx = AppUtils.dp(40);
				if (owner.rightRect.x > owner.mainRect.width - owner.rightRect.width)
				{
					// The right panel comes to rest at mainRect.width minus its own width, with
					// mainRect.x shifted left by that width; widths of 480 and 300 give
					// rightRect.x 180 and mainRect.x -300.
					if (owner.rightRect.x - dx < owner.mainRect.width - owner.rightRect.width)
					{
						owner.rightRect.x = owner.mainRect.width - owner.rightRect.width;
						owner.mainRect.x = - owner.rightRect.width;
					}
					else
					{
						owner.mainRect.x -= dx;
						owner.rightRect.x -= dx;
					}
					owner.requestRedraw();
				}
				else
				{
					owner.needsRedraw2 = false;
					owner.rightRect.x = owner.mainRect.width - owner.rightRect.width;
					owner.isBusy = false;
					owner.startPage(owner.transitionMode, false);
					owner.requestRedraw();
				}
				break;
			}
		}
	}
}
