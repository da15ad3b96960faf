package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

final class DeskTopSlideTouchListener implements View.OnTouchListener
{

	final DeskTopActivity activity;

	DeskTopSlideTouchListener(DeskTopActivity deskTopActivity)
	{

		activity = deskTopActivity;
	}

	public boolean onTouch(View view, MotionEvent motionevent)
	{

		// The gesture detector gets the first look; a recognised fling or scroll consumes the
		// event.
		if (activity.gestureDetector.onTouchEvent(motionevent))
		{
			return true;
		}
		else
		{
			switch (motionevent.getAction())
			{

			// On finger lift, any open side menu is closed by moving the content back to x = 0.
			case MotionEvent.ACTION_UP:
				if (activity.leftMenuOpen == true)
				{
					activity.contentView.startAnimation(activity.slideOutAnim);
					activity.contentParams.x = 0;
					activity.contentView.setLayoutParams(activity.contentParams);
					activity.leftMenuOpen = false;

				}
				else if (activity.rightMenuOpen == true)
				{
					activity.contentParams.x = 0;
					activity.contentView.setLayoutParams(activity.contentParams);
					activity.refreshContent();
					activity.contentView.startAnimation(activity.slideInAnim);
					activity.rightMenuOpen = false;
				}
				break;

			default:
				break;

			}
			// Every touch is consumed, so views beneath never receive it.
			return true;
		}

	}

}
