/*
 * Lists installed packages whose names look like mail clients so the user can open one. With no
 * match it shows a localized toast and finishes. With one match it launches that package and
 * finishes. With several, it shows them in a ListView whose clicks go to
 * MailListItemClickListener. Each entry is a HashMap with icon, appName and packageName keys,
 * which MapViewBinderAdapter binds to the row layout.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailListActivity extends Activity {

	private ListView listView;
	private MapViewBinderAdapter adapter;
	ArrayList apps = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_maillist"));
		ActivityHelper.applyScreenMode(this);
		listView = (ListView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_lv"));
		ActivityHelper.applyScreenMode(this);
        PackageManager pm = this.getPackageManager();
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        for (PackageInfo pi : installedPackages) {
            HashMap appItem = new HashMap();
                if (isMailApp(pi.applicationInfo.packageName)) {
                    appItem.put("icon", pi.applicationInfo.loadIcon(pm));
                    appItem.put("appName", pi.applicationInfo.loadLabel(pm));
                    appItem.put("packageName", pi.applicationInfo.packageName);
                    apps.add(appItem);
                }
        }
        if (apps.size() == 0){
        	Toast.makeText(this, ThemeManager.localizeText("exmobi_mailistactivity_setaccount",this), 2 * 1000).show();
			finish();
        }else if (apps.size() == 1){
			// A package without a launch intent gives null; nothing starts, but the activity still
			// finishes.
			Intent openIn = pm.getLaunchIntentForPackage(((HashMap) apps.get(0)).get("packageName").toString());
			if(openIn != null)
			   this.startActivity(openIn);
			finish();
        }else{
		    listView.setOnItemClickListener(new MailListItemClickListener(this));
        }
		adapter = new MapViewBinderAdapter(MailListActivity.this, apps, AppUtils.getResourceId(
				this, "R.layout.exmobi_list_item"), new String[] { "icon",
				"appName", "packageName" }, new int[] {
				AppUtils.getResourceId(this, "R.id.exmobi_icon"),
				AppUtils.getResourceId(this, "R.id.exmobi_appName"),
				AppUtils.getResourceId(this, "R.id.exmobi_packageName") });
		listView.setAdapter(adapter);
	}
	
	/**
	 * Matching is by substring only: any name containing mail, any containing both google and gm,
	 * or any containing com.bbt.sm.pro. A name needs both google and gm to match through the
	 * second test.
	 */
	private boolean isMailApp(String pName) {
        return pName.contains("mail") || (pName.contains("google") && pName.contains("gm")) || pName.contains("com.bbt.sm.pro");
	}
}
