/*
 * Opens AboutActivity from the desktop with no transition animation.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;

final class DeskTopAboutClickListener implements View.OnClickListener
{

	final DeskTopActivity activity;

	DeskTopAboutClickListener(DeskTopActivity deskTopActivity)
	{
		activity = deskTopActivity;
	}

	public void onClick(View view)
	{
		Intent intent = new Intent(activity, AboutActivity.class);
		// Because the request code -1 is negative, no result is delivered back to
		// onActivityResult.
		activity.startActivityForResult(intent, -1);
		activity.overridePendingTransition(0, 0);
	}

}
