package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * About the client: its version, the screen's resolution and density, the licence the server
 * gave, and the device's ESN and IMSI.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_about"));
		GaeaMain.addActivity(this);

		((TextView) find("exmobi_desktop_taskbar_text")).setText(AppUtils.getResourceId(this, "R.string.exmobi_title_about"));
		find("exmobi_desktop_taskbar_goback").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(AppUtils.getResourceId(AboutActivity.this, "R.anim.exmobi_slide_right_in"),
						AppUtils.getResourceId(AboutActivity.this, "R.anim.exmobi_slide_right_out"));
			}
		});

		GlobalConfig config = GlobalConfig.getInstance();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		String version = GlobalConfig.softVersion;
		if (version == null || version.length() == 0) {
			version = AppUtils.getSoftVersion(this);
		}
		setInfo("exmobi_about_info_version", "exmobi_about_version_text", version);
		setInfo("exmobi_about_info_resolution", "exmobi_about_resolution_text",
				metrics.widthPixels + "*" + metrics.heightPixels);
		setInfo("exmobi_about_info_dpi", "exmobi_about_dpi_text", String.valueOf(metrics.densityDpi));
		setInfo("exmobi_about_info_licence", "exmobi_about_licence_text", config.license);
		setInfo("exmobi_about_info_esn", "exmobi_about_esn_text", config.deviceId);
		setInfo("exmobi_about_info_imsi", "exmobi_about_imsi_text", config.subscriberId);
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/** Shows the label named by labelKey followed by the value (nothing when it is null). */
	private void setInfo(String id, String labelKey, String value) {
		((TextView) find(id)).setText(AppUtils.getResString(this, "R.string." + labelKey)
				+ (value != null ? value : ""));
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
