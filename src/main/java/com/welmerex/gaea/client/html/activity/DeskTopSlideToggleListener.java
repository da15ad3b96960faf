/*
 * Toggles the desktop's left menu by moving the content view, with leftMenuOpen holding the state.
 * Closing returns the content to x 0 and plays slideOutAnim. Opening shifts the content left,
 * shows installedPanel and plays slideInAnim.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

final class DeskTopSlideToggleListener implements View.OnClickListener
{

	final DeskTopActivity activity;

	DeskTopSlideToggleListener(DeskTopActivity deskTopActivity)
	{

		activity = deskTopActivity;
	}

	public void onClick(View view)
	{
		if (activity.leftMenuOpen == true)
		{
			activity.contentParams.x = 0;
			activity.contentView.setLayoutParams(activity.contentParams);
			activity.contentView.startAnimation(activity.slideOutAnim);
			activity.leftMenuOpen = false;

		}
		else
		{
			// The content moves left so a 48 dp strip stays visible; with menuWidth 300 and dp(48)
			// giving 96 px, x becomes -204.
			activity.contentParams.x = AppUtils.dp(48) - activity.menuWidth;
			activity.contentView.setLayoutParams(activity.contentParams);

			activity.installedPanel.setVisibility(View.VISIBLE);
			activity.contentView.startAnimation(activity.slideInAnim);

			activity.leftMenuOpen = true;
		}
	}

}
