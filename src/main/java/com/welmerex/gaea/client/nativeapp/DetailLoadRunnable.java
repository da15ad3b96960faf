/*
 * Runnable that switches the detail screen to its installed state: it hides the install button and
 * shows the action button, wired to open the app.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;

final class DetailLoadRunnable implements Runnable
{
	final NativeAppDetialActivity activity;
	
    DetailLoadRunnable(NativeAppDetialActivity activity)
    {
    	this.activity = activity;
    }

    public void run()
    {
        activity.installButton.setVisibility(View.GONE);
        
        // Replaces the static currentApp with the installed entry of the same id, so the
        // fullScreen flag set next lands on that entry.
        NativeAppDetialActivity.currentApp = AppManager.getInstance().findInstalledApp(NativeAppDetialActivity.currentApp.appId);
        
        NativeAppDetialActivity.currentApp.fullScreen = true;
        
        activity.actionButton.setOnClickListener(new DetailInstallClickListener(this));
        activity.actionButton.setVisibility(View.VISIBLE);
    }
}
