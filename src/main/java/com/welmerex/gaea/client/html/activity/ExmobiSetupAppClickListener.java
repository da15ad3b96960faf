package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngine;

final class ExmobiSetupAppClickListener implements View.OnClickListener
{

	final ExmobiMainTestActivity activity;

	ExmobiSetupAppClickListener(ExmobiMainTestActivity exmobiMainTestActivity)
	{
		this.activity = exmobiMainTestActivity;
	}

	public void onClick(View v)
	{
		// Setup runs only after init has been called or confirmed. The result arrives through
		// AppInstallEngineListener.
		if (activity.initialized)
			ExMobiEngine.setupApp(activity, activity.userName, activity.zipFilePath, new AppInstallEngineListener(this));
		else
		{
			Toast.makeText(activity.getApplicationContext(), "还未初始化，请先初始化！", Toast.LENGTH_SHORT).show();
		}
	}

}
