/*
 * Opens NativeAppDetialActivity for the list entry bound to the row's detail image, using the
 * adapter's context.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Intent;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;

final class OpenDetailClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    final AppConfig appInfo;

    OpenDetailClickListener(AppListAdapter adapter, AppConfig app) {
    	this.adapter = adapter;
    	this.appInfo = app;
    }

	@Override
	public void onClick(View v) {
        // Set before startActivity: the intent carries no extras, so this static field is the only
        // thing here that identifies the app.
        NativeAppDetialActivity.currentApp = appInfo;

        Intent intent = new Intent(adapter.context,
                NativeAppDetialActivity.class);
        adapter.context.startActivity(intent);
	}

}
