/*
 * Launches the app whose package name is stored under "packageName" in the clicked row's map, if
 * the package manager has a launch intent for it. In either case, the list activity is finished.
 */
package com.welmerex.gaea.client.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class MailListItemClickListener implements AdapterView.OnItemClickListener {
    final MailListActivity activity;

    MailListItemClickListener(MailListActivity a) {
        activity = a;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        HashMap<String, String> app = (HashMap<String, String>) activity.apps.get(position);
        String pname = app.get("packageName").toString();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pname);
        if (intent != null) {
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
