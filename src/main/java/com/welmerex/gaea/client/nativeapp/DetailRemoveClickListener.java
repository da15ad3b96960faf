/*
 * Click handler that removes the app shown on the detail screen through
 * AppManager.removeInstalledApp, passing currentApp's appId and version and this activity as
 * context; it does nothing while currentApp is null.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

final class DetailRemoveClickListener implements OnClickListener
{
	final NativeAppDetialActivity activity;
	
    DetailRemoveClickListener(NativeAppDetialActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        if (NativeAppDetialActivity.currentApp != null)
        {
            AppManager.getInstance().removeInstalledApp(NativeAppDetialActivity.currentApp.appId, NativeAppDetialActivity.currentApp.version, activity);
        }
    }
}
