/*
 * Removes the app for the activity's userName through ExMobiEngine when the ready flag is set, and
 * ExmobiRemoveAppListener reports the result. Otherwise it toasts that the app is not installed.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngine;

final class ExmobiRemoveAppClickListener implements View.OnClickListener
{

	final ExmobiMainTestActivity activity;

	ExmobiRemoveAppClickListener(ExmobiMainTestActivity exmobiMainTestActivity)
	{
		this.activity = exmobiMainTestActivity;
	}

	public void onClick(View v)
	{
		if (activity.ready)
		{
			ExMobiEngine.removeApp(activity, activity.userName, new ExmobiRemoveAppListener(this));
		}
		else
		{
			Toast.makeText(activity.getApplicationContext(), "未安装该应用！", Toast.LENGTH_SHORT).show();
		}
	}

}
