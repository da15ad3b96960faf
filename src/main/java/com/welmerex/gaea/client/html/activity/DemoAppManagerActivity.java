package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * App manager of the demo mode: two tabs, the installed apps and the apps to download, over one
 * list.
 */
public class DemoAppManagerActivity extends Activity {
	boolean installedSelected;
	View installedTab;
	View downloadTab;
	TextView installedTabText;
	TextView downloadTabText;
	/** Marks under the tabs; the selected tab's shows. */
	View installedPanel;
	View downloadPanel;
	ListView listView;
	View emptyView;
	TextView tipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupWindow(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_demo_appmanager"));
		GaeaMain.addActivity(this);

		installedTab = find("exmobi_pagetwo_pagetwo_rel1");
		downloadTab = find("exmobi_pagetwo_pagetwo_rel2");
		installedTabText = (TextView) find("exmobi_pagetwo_text1");
		downloadTabText = (TextView) find("exmobi_pagetwo_text2");
		installedPanel = find("exmobi_pagetwo_pagetwo_img1");
		downloadPanel = find("exmobi_pagetwo_pagetwo_img2");
		listView = (ListView) find("exmobi_pagetwo_appmange_list");
		emptyView = find("exmobi_appmark_demo_emptylinear1");
		tipText = (TextView) find("exmobi_appmark_demo_emptyinfo1");

		find("exmobi_desktop_taskbar_goback_demo").setOnClickListener(new DemoAppManagerBackClickListener(this));
		installedTab.setOnClickListener(new DemoAppManagerInstalledTabListener(this));
		downloadTab.setOnClickListener(new DemoAppManagerDownloadTabListener(this));
		installedTab.performClick();
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}

	/** App operations started here report back to this screen. */
	@Override
	protected void onResume() {
		super.onResume();
		GaeaMain.setAppContext(this);
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}
}
