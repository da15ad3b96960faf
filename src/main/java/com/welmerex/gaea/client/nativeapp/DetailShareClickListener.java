/*
 * Click handler that asks SrvManager.requestSetup to set up the app shown on the detail screen,
 * using currentApp's appId, version and startPage; it does nothing while currentApp is null.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

import com.welmerex.gaea.client.appmgr.SrvManager;

final class DetailShareClickListener implements OnClickListener
{
	final NativeAppDetialActivity activity;
	
    DetailShareClickListener(NativeAppDetialActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View v)
    {
        if (NativeAppDetialActivity.currentApp != null)
        {
            SrvManager.requestSetup(NativeAppDetialActivity.currentApp.appId, NativeAppDetialActivity.currentApp.version, NativeAppDetialActivity.currentApp.startPage);
            
        }
    }
}
