/*
 * Routes touches on the sliding desktop content. A press starts the scroll handler, and a release
 * snaps the content back to x = 0 from whichever panel or menu is open. Every event not consumed
 * earlier then goes to the activity's gesture detector.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Same panel-closing logic as DeskTopTouchListener, but a press also sets touchDown and sends
 * message 100 to the handler, and no click is suppressed. A lift also closes an open side menu.
 */
final class DeskTopSlideTouchListener implements View.OnTouchListener {
	
	final DeskTopActivity activity;
	
	DeskTopSlideTouchListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.touchDown = true;
			activity.scrollHandler.sendEmptyMessage(100);
			break;
		case MotionEvent.ACTION_UP:
			// Each release closes only the first open state in this order: right panel, left
			// panel, left menu, right menu.
			if (activity.rightPanelOpen) {
				activity.contentView.startAnimation(activity.rightAnim);
				activity.contentParams.x = 0;
				activity.contentView.setLayoutParams(activity.contentParams);
				activity.rightPanelOpen = false;
			} else if (activity.leftPanelOpen) {
				activity.contentView.startAnimation(activity.leftAnim);
				activity.contentParams.x = 0;
				activity.contentView.setLayoutParams(activity.contentParams);
				activity.updateLayout();
				activity.leftPanelOpen = false;
			}
			else if (activity.leftMenuOpen == true)
			{
				activity.contentView.startAnimation(activity.slideOutAnim);
				activity.contentParams.x = 0;
				activity.contentView.setLayoutParams(activity.contentParams);
				activity.leftMenuOpen = false;
			}
			else if (activity.rightMenuOpen == true)
			{
				// Unlike the other branches, the right menu resets the layout and refreshes the
				// content before starting its animation.
				activity.contentParams.x = 0;
				activity.contentView.setLayoutParams(activity.contentParams);
				activity.refreshContent();
				activity.contentView.startAnimation(activity.slideInAnim);
				activity.rightMenuOpen = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While a panel is open, moves are consumed here and never reach the gesture detector.
			if (activity.rightPanelOpen || activity.leftPanelOpen) {
				return true;
			}
			break;
		}
		return activity.gestureDetector.onTouchEvent(event);
	}
}
