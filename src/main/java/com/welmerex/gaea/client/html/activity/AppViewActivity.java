package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.appmgr.SrvManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.AppRegistry;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.AppStatus;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.util.ArrayList;

/**
 * Manager of the hosted apps: the installed apps and those the server offers, and for the
 * picked one its name, version, state and size with what can be done to it: set up, update,
 * uninstall.
 */
public class AppViewActivity extends Activity implements AdapterView.OnItemClickListener {
	final AppManager appManager = new AppManager();

	private final ArrayList apps = new ArrayList();
	private AppListAdapter adapter;
	private AppConfig shownApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupWindow(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_widget_info"));
		GaeaMain.addActivity(this);

		find("exmobi_desktop_taskbar_goback").setOnClickListener(new AppViewBackClickListener(this));
		adapter = new AppListAdapter(this);
		adapter.registerDataSetObserver(new AppViewDataObserver(this));
		ListView listView = (ListView) find("exmobi_app_detail_list");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}

	/** App operations started here report back to this screen; the list is read again. */
	@Override
	protected void onResume() {
		super.onResume();
		GaeaMain.setAppContext(this);
		loadApps();
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/** The installed apps, then those the server offers that are not installed. */
	private void loadApps() {
		AppRegistry registry = AppRegistry.getInstance();
		apps.clear();
		for (int i = 0; i < registry.getCount(AppRegistry.CATEGORY_INSTALLED); i++) {
			apps.add(registry.getItem(i, AppRegistry.CATEGORY_INSTALLED));
		}
		for (int i = 0; i < registry.getCount(AppRegistry.CATEGORY_DOWNLOAD); i++) {
			AppConfig app = registry.getItem(i, AppRegistry.CATEGORY_DOWNLOAD);
			if (app.setupState == AppStatus.NOTSETUP) {
				apps.add(app);
			}
		}
		adapter.notifyDataSetChanged();
		showApp(apps.contains(shownApp) ? shownApp : apps.isEmpty() ? null : (AppConfig) apps.get(0));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showApp((AppConfig) apps.get(position));
	}

	/**
	 * Shows an app and its operations: set up when it is not installed, update when the server
	 * has another version, uninstall when installed (apps only installed here through the
	 * uninstall thread).
	 */
	private void showApp(AppConfig app) {
		shownApp = app;
		find("exmobi_app_detail").setVisibility(app == null ? View.GONE : View.VISIBLE);
		if (app == null) {
			return;
		}
		Drawable icon = FileUtil.loadDrawable(app.logo, this);
		ImageView iconView = (ImageView) find("exmobi_desktop_widget_info_icon");
		if (icon != null) {
			iconView.setImageDrawable(icon);
		} else {
			iconView.setImageResource(AppUtils.getResourceId(this, "R.drawable.exmobi_desktopview_defaultmain"));
		}
		setText("exmobi_app_detail_summary_id", "exmobi_appviewactivity_appname", app.appName);
		setText("exmobi_app_detail_summary_version", "exmobi_appviewactivity_appversion", app.version);
		setText("exmobi_app_detail_summary_state", "exmobi_appviewactivity_appstate", stateText(app.setupState));
		setText("exmobi_app_detail_summary_size", "exmobi_appviewactivity_appsize", app.cacheDir);

		Button setup = (Button) find("exmobi_app_detail_summary_operate1");
		Button uninstall = (Button) find("exmobi_app_detail_summary_operate2");
		setup.setVisibility(View.VISIBLE);
		uninstall.setVisibility(View.VISIBLE);
		if (app.setupState == AppStatus.NOTSETUP) {
			setup.setText(AppUtils.getResourceId(this, "R.string.exmobi_res_msg_setup"));
			setup.setOnClickListener(new AppSetupClickListener(this, app));
			uninstall.setVisibility(View.GONE);
			return;
		}
		if (app.setupState == AppStatus.NEEDUPDATE || app.setupState == AppStatus.HIGHVERSION) {
			setup.setText(AppUtils.getResourceId(this, "R.string.exmobi_res_msg_update"));
			setup.setOnClickListener(new AppSetupInstallClickListener(this, app));
		} else {
			setup.setVisibility(View.GONE);
		}
		if (app.setupState == AppStatus.LOCALSETUPED) {
			uninstall.setOnClickListener(new AppUninstallAltClickListener(this, app));
		} else {
			uninstall.setOnClickListener(new AppUninstallClickListener(this, app));
		}
	}

	private void setText(String id, String label, String value) {
		((TextView) find(id)).setText(AppUtils.getResString(this, "R.string." + label) + (value == null ? "" : value));
	}

	private String stateText(AppStatus state) {
		String name;
		switch (state) {
		case NOTSETUP:
			name = "exmobi_unsetup";
			break;
		case NEEDUPDATE:
			name = "exmobi_needupdate";
			break;
		case HIGHVERSION:
			name = "exmobi_res_msg_hightversion";
			break;
		case LOCALSETUPED:
			name = "exmobi_localsetuped";
			break;
		default:
			name = "exmobi_setuped";
			break;
		}
		return AppUtils.getResString(this, "R.string." + name);
	}

	/**
	 * Sets up apps from the server through the app manager's scripts.
	 */
	static class AppManager {
		/** Sets up an app; version is the server's version of it. */
		void setupApp(String appId, String version, Context context) {
			AppUtils.runScript("script:srvmng.setup?id=" + appId + ".@%#*" + version, context);
		}

		/** Sets up an app again over the installed one, with its native package. */
		void installApp(AppConfig app) {
			SrvManager.requestSetup(app.appId, app.updateUrl, app.startPage);
		}
	}

	/**
	 * Rows of the apps: icon, name, and version with state.
	 */
	static class AppListAdapter extends BaseAdapter {
		private final AppViewActivity activity;

		AppListAdapter(AppViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.apps.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Context context = activity;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						AppUtils.getResourceId(context, "R.layout.exmobi_desktop_appview_list_item"), parent, false);
			}
			AppConfig app = (AppConfig) getItem(position);
			ImageView iconView = (ImageView) view.findViewById(AppUtils.getResourceId(context,
					"R.id.exmobi_desktop_appview_list_item_icon"));
			Drawable icon = FileUtil.loadDrawable(app.logo, context);
			if (icon != null) {
				iconView.setImageDrawable(icon);
			} else {
				iconView.setImageResource(AppUtils.getResourceId(context, "R.drawable.exmobi_desktopview_defaultmain"));
			}
			((TextView) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_text")))
					.setText(app.appName);
			((TextView) view.findViewById(AppUtils.getResourceId(context,
					"R.id.exmobi_desktop_appview_list_item_conment")))
					.setText(app.version + "  " + activity.stateText(app.setupState));
			return view;
		}
	}
}
