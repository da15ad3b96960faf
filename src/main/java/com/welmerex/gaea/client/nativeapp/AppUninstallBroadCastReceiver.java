package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * Registered at run time after the system uninstall screen is started for a native app. On the
 * first package removal (not a replace) it unregisters itself, rescans the installed apps and shows
 * the "removed" message (UninstallSuccessRunnable).
 */
public class AppUninstallBroadCastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
        {
            return;
        }
        try
        {
            context.unregisterReceiver(this);
        }
        catch (Exception e)
        {
        }

        AppManager.getInstance().refreshInstalledApps();
        if (context instanceof NativeCategoryDetailActivity)
        {
            ((NativeCategoryDetailActivity) context).refreshList();
        }
        else if (context instanceof NativeAppMarkActivity)
        {
            ((NativeAppMarkActivity) context).refreshApps();
        }
        AppUtils.handler.post(new UninstallSuccessRunnable(this, context));
    }
}
