package com.welmerex.gaea.client.html.activity.pad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.activity.AboutActivity;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.html.activity.RegisterActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.image.AppUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * The pad desktop, in landscape: a left column of entries (app manager, downloads, push messages,
 * settings, register, about, the home app) and the grid of installed apps. Screens opened from it
 * (the app manager) come back to it through goBack/closeAppView.
 */
public class DeskTopPadActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static DeskTopPadActivity instance;

	private static final Class[] ENTRIES = new Class[] { AppViewActivity.class,
			DownLoadManagerActivity.class, PushListActivity.class, SettingActivity.class,
			RegisterActivity.class, AboutActivity.class, null };

	private GridView gridView;
	private View coverView;
	private boolean refreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_appdesktop_pad"));
		instance = this;
		GaeaMain.addActivity(this);
		GaeaMain.setAppContext(this);

		for (int i = 0; i < ENTRIES.length; i++) {
			findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pad_desktop_left_text" + i))
					.setOnClickListener(this);
		}
		gridView = (GridView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pad_desktop_grid"));
		gridView.setAdapter(new AppGridAdapter(this, AppRegistry.CATEGORY_INSTALLED));
		gridView.setEmptyView(findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pad_appgrid_empty")));
		gridView.setOnItemClickListener(this);
		coverView = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pad_activity_view_covered"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaMain.setAppContext(this);
		((TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pad_desktop_showtime")))
				.setText(DateFormat.getDateInstance(DateFormat.FULL).format(new Date()));
		if (refreshing) {
			refreshDesktop();
			setRefreshing(false);
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/** A left entry opens its screen; the last one opens the home app. */
	@Override
	public void onClick(View view) {
		for (int i = 0; i < ENTRIES.length; i++) {
			if (view.getId() == AppUtils.getResourceId(this, "R.id.exmobi_pad_desktop_left_text" + i)) {
				if (ENTRIES[i] != null) {
					startActivity(new Intent(this, ENTRIES[i]));
				} else {
					AppUtils.launchApp(GlobalConfig.getInstance().homeAppName, this);
				}
				return;
			}
		}
	}

	/** A tapped app opens, unless the desktop waits to be refreshed. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (refreshing) {
			return;
		}
		AppConfig app = (AppConfig) parent.getAdapter().getItem(position);
		if (app != null) {
			AppUtils.launchApp(app.appId, this);
		}
	}

	/** Back from a screen opened over the desktop. */
	public void goBack() {
		closeAppView();
	}

	/** Brings the desktop back to the front, closing the screens opened over it. */
	public void closeAppView() {
		Intent intent = new Intent(this, DeskTopPadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/** Reads the installed apps again; the grid follows through its adapter. */
	public void refreshDesktop() {
		AppRegistry.getInstance().reload();
	}

	/** While an app runs over the desktop the cover hides it. */
	public void setAppRunning(boolean running) {
		coverView.setVisibility(running ? View.VISIBLE : View.GONE);
	}

	/** Set once an app has opened over the desktop: grid taps wait until it shows again. */
	public void setRefreshing(boolean refresh) {
		refreshing = refresh;
	}
}
