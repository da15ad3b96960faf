/*
 * Click handler that starts installing the current app's stored apk while listening for the
 * package-added or package-replaced broadcast.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnClickListener;

import com.welmerex.gaea.client.image.AppUtils;

final class InstallButtonClickListener implements OnClickListener
{

	final InstallButtonRunnable holder;
	
    InstallButtonClickListener(InstallButtonRunnable  holder)
    {
    	this.holder = holder;
    }

    public void onClick(View view)
    {
        AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
        // The receiver is given the apk path that AppUtils finds for currentApp's appKey.
        receiver.apkPath  = AppUtils.findApkPath(view.getContext(), NativeAppDetialActivity.currentApp.appKey);
        
        // Package broadcasts carry package: data URIs, so the filter needs that scheme to match
        // them. The receiver is registered before the installer opens, so a broadcast from a quick
        // install is not missed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);  
        filter.addDataScheme("package");  
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // A failed registration is ignored, and installation still starts.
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
