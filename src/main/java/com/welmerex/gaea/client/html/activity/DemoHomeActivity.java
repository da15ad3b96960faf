package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Home of the demo mode, which the desktop opens with GlobalConfig.useMiapServer on: the
 * installed apps to open and the demo app manager. The home button leaves the demo.
 */
public class DemoHomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupWindow(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_demo_home"));
		GaeaMain.addActivity(this);

		GridView gridView = (GridView) find("exmobi_pageone_appview_list");
		gridView.setAdapter(new AppGridAdapter(this, AppRegistry.CATEGORY_INSTALLED));
		gridView.setEmptyView(find("exmobi_appmark_demo_emptylinear1"));
		gridView.setOnItemClickListener(new AppItemClickListener(this));
		find("exmobi_desktop_taskbar_goback_demo").setOnClickListener(new HomeButtonClickListener(this));
		find("exmobi_desktop_taskbar_gohome_demo").setOnClickListener(new OpenAppManagerListener(this));
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}

	/** Shows the apps again, with those set up in the app manager. */
	@Override
	protected void onResume() {
		super.onResume();
		GaeaMain.setAppContext(this);
		AppRegistry.getInstance().reload();
	}

	/** Leaves the demo mode for the desktop. */
	void onHomeButtonClick() {
		GlobalConfig.getInstance().useMiapServer = false;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onHomeButtonClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}
}
