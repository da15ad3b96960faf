/*
 * Test-screen button that asks ExMobiEngine whether it is initialized, stores the answer in the
 * activity's initialized flag and shows a short toast saying which.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngine;

final class ExmobiInitCheckClickListener implements View.OnClickListener
{

	final ExmobiMainTestActivity activity;

	ExmobiInitCheckClickListener(ExmobiMainTestActivity exmobiMainTestActivity)
	{
		this.activity = exmobiMainTestActivity;
	}

	public void onClick(View v)
	{
		// Overwriting the flag here can also clear one that ExmobiInitClickListener set, and that
		// flag gates app setup.
		activity.initialized = ExMobiEngine.isInit();
		if (activity.initialized)
		{
			Toast.makeText(activity.getApplicationContext(), "初始化成功", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(activity.getApplicationContext(), "未初始化", Toast.LENGTH_SHORT).show();
		}
	}

}
