package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngine;

/**
 * Updates the installed test app from its local package; the result arrives through
 * AppUpdateEngineListener.
 */
final class ExmobiUpdateAppClickListener implements View.OnClickListener
{

	final ExmobiMainTestActivity activity;

	ExmobiUpdateAppClickListener(ExmobiMainTestActivity exmobiMainTestActivity)
	{
		this.activity = exmobiMainTestActivity;
	}

	public void onClick(View v)
	{
		// Type 1 forces the update over the installed app.
		if (activity.ready)
		{
			ExMobiEngine.upadateApp(activity, activity.userName, 1, activity.zipFilePath, new AppUpdateEngineListener(this));
		}
		else
		{
			Toast.makeText(activity.getApplicationContext(), "未安装该应用！", Toast.LENGTH_SHORT).show();
		}
	}

}
