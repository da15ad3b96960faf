/*
 * Click handler bound directly to the detail activity that behaves like
 * InstallButtonClickListener. It registers an install broadcast receiver holding the apk path
 * found for currentApp's appKey, then opens the stored apk in the installer.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnClickListener;

import com.welmerex.gaea.client.image.AppUtils;

final class InstallReceiverClickListener implements OnClickListener
{
	final NativeAppDetialActivity activity;
	
    InstallReceiverClickListener(NativeAppDetialActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View view)
    {
        AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
        receiver.apkPath = AppUtils.findApkPath(view.getContext(), NativeAppDetialActivity.currentApp.appKey);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);  
        filter.addDataScheme("package");  
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // A failed registration is ignored so installation is still attempted; registering first
        // means a broadcast from a quick install is not lost.
        try
        {
        	view.getContext().registerReceiver(receiver, filter);
        }
        catch(Exception e)
        {
        	
        }

        AppManager.installApp(NativeAppDetialActivity.currentApp.appId);
    }
}
