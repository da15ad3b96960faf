/*
 * Click handler that opens the AppConfig captured at construction through the detail activity's
 * openApp, passing that activity as both owner and context.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

import com.welmerex.gaea.client.config.AppConfig;

final class ActivityAppClickListener implements OnClickListener
{
	final NativeAppDetialActivity activity;
	final AppConfig app;
	
    ActivityAppClickListener(NativeAppDetialActivity activity, AppConfig app)
    {
    	this.activity = activity;
    	this.app = app;
    	
    }

    public void onClick(View v)
    {
    	activity.openApp(app, activity);
    }
}
