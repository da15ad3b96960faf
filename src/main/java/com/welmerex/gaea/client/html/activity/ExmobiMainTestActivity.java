package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.export.ExMobiEngine;

/**
 * Test screen of the engine interface (ExMobiEngine): init, setup, update and removal of a test
 * app from a local package, downloads, settings, registration, exit and a sample push.
 */
public class ExmobiMainTestActivity extends Activity
{
	boolean initialized;
	/** Whether the test app is installed. */
	boolean ready;
	/** Id of the test app. */
	String userName = "sampleapp";
	/** Local package of the test app. */
	String zipFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_main_test"));
		zipFilePath = GlobalConfig.getExternalStoragePath() + "/" + userName + ".zip";
		initialized = ExMobiEngine.isInit();
		ready = ExMobiEngine.isAppExist(this, userName);

		find("exmobi_initexmobi_bt").setOnClickListener(new ExmobiInitClickListener(this));
		find("exmobi_initexmobi_check_bt").setOnClickListener(new ExmobiInitCheckClickListener(this));
		find("exmobi_setupapp_bt").setOnClickListener(new ExmobiSetupAppClickListener(this));
		find("exmobi_remove_app_bt").setOnClickListener(new ExmobiRemoveAppClickListener(this));
		find("exmobi_updateapp_bt").setOnClickListener(new ExmobiUpdateAppClickListener(this));
		find("exmobi_cleardownload_bt").setOnClickListener(new ClearDownloadClickListener(this));
		find("exmobi_getsettinginfo_bt").setOnClickListener(new SettingInfoClickListener(this));
		find("exmobi_getregister_bt").setOnClickListener(new RegisterInfoClickListener(this));
		find("exmobi_exitexmobi_bt").setOnClickListener(new ExitClickListener(this));
		find("exmobi_push_bt").setOnClickListener(new PushTestClickListener(this));
	}

	private View find(String id)
	{
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
