/*
 * Initializes ExMobiEngine from the test screen. It takes the engine's setting info for this
 * activity, sets a cache time of 3 and the test activity as root, builds a fixed demo registration
 * and calls init. Afterwards the activity's initialized flag is set to true, which lets setup
 * proceed.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiRegisterInfo;
import com.welmerex.gaea.export.ExMobiSettingInfo;

final class ExmobiInitClickListener implements View.OnClickListener
{

	final ExmobiMainTestActivity activity;

	ExmobiInitClickListener(ExmobiMainTestActivity exmobiMainTestActivity)
	{
		this.activity = exmobiMainTestActivity;
	}

	public void onClick(View v)
	{
		// The server of the client settings and the registration are passed to the engine's init.
		ExMobiSettingInfo info = ExMobiEngine.getSettingInfo(activity);
		info.cacheTime = 3;
		info.rootActivityName = "com.welmerex.gaea.client.html.activity.ExmobiMainTestActivity";

		ExMobiRegisterInfo register = new ExMobiRegisterInfo();
		register.ec = "demo";
		register.name = "demo";
		register.phone = "13000000000";

		ExMobiEngine.init(activity, info, register);

		activity.initialized = true;
	}

}
