/*
 * Closes an open side panel when a touch on the desktop grid is released, snapping the content
 * back to x = 0. Events not consumed here pass through to the activity's gesture detector.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

final class DeskTopTouchListener implements View.OnTouchListener {
	
	final DeskTopActivity activity;
	
	DeskTopTouchListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new press clears suppressClick, so a flag left over from an earlier release
			// cannot swallow a later tap.
			activity.suppressClick = false;
			break;
		// Closing either panel sets suppressClick, so the item click fired by this same release is
		// swallowed in DeskTopAppClickListener.
		case MotionEvent.ACTION_UP:
			if (activity.rightPanelOpen) {
				activity.contentView.startAnimation(activity.rightAnim);
				activity.contentParams.x = 0;
				activity.contentView.setLayoutParams(activity.contentParams);
				activity.rightPanelOpen = false;
				activity.suppressClick = true;
			} else if (activity.leftPanelOpen) {
				activity.contentView.startAnimation(activity.leftAnim);
				activity.contentParams.x = 0;
				activity.contentView.setLayoutParams(activity.contentParams);
				activity.updateLayout();
				activity.leftPanelOpen = false;
				activity.suppressClick = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are consumed while a panel is open, so the grid neither handles them itself
			// nor feeds them to the gesture detector.
			if (activity.rightPanelOpen || activity.leftPanelOpen) {
				return true;
			}
			break;
		}
		return activity.gestureDetector.onTouchEvent(event);
	}
}
