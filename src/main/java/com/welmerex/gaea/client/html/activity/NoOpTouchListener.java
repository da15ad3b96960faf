/*
 * Returns true for every event, so the view it is attached to consumes each touch and does nothing
 * with it.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener implements View.OnTouchListener
{

	final DeskTopActivity activity;

	NoOpTouchListener(DeskTopActivity deskTopActivity)
	{
		this.activity = deskTopActivity;
	}

	public boolean onTouch(View view, MotionEvent motionevent)
	{
		return true;
	}

}
