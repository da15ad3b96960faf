/*
 * Unpauses the target page when there is one, then dispatches an ActivityState for it; run does
 * not read the owner view.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.html.HtmlPage;

final class ClearFlagTask implements Runnable {
	final HtmlPage target;
	final ViewElement owner ;
	ClearFlagTask(ViewElement ImageView ,final HtmlPage target) {
		this.owner = ImageView;
		this.target = target ;
	}

	@Override
	public void run() {
		if(target != null){
			target.isPaused = false ;
		}
		ActivityState s = new ActivityState();
		s.htmlNode = target ;
		GaeaMain.getInstance().dispatchActivityState(s) ;
	}
}
