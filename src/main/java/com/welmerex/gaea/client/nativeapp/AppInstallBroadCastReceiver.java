package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.xml.DomElement;
import com.welmerex.gaea.client.xml.XmlDomParser;

import java.io.File;

/**
 * Registered at run time while the system installer runs for a stored apk. When the package named
 * in the apk's config.xml (packageAndroid) is added or replaced, the apk is deleted, so the app is
 * listed as installed from then on (AppManager keeps an app without its apk only while its package
 * is installed), the receiver unregisters itself and the screen that asked is brought up to date.
 */
public class AppInstallBroadCastReceiver extends BroadcastReceiver
{
    /** The stored apk being installed, as AppUtils.findApkPath gives it ("" when none). */
    public String apkPath;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        if (apkPath == null || apkPath.length() == 0 || packageName == null)
        {
            return;
        }
        File apk = new File(apkPath);
        DomElement root = XmlDomParser.parseFile(new File(apk.getParentFile(), "config.xml").getPath(), context);
        DomElement elem = root != null ? root.findChild("packageAndroid") : null;
        if (elem == null || !packageName.equals(elem.getText().trim()))
        {
            return;
        }
        apk.delete();
        try
        {
            context.unregisterReceiver(this);
        }
        catch (Exception e)
        {
        }

        AppManager.getInstance().refreshInstalledApps();
        if (context instanceof NativeAppDetialActivity)
        {
            ((NativeAppDetialActivity) context).refreshView();
        }
        else if (context instanceof NativeCategoryDetailActivity)
        {
            ((NativeCategoryDetailActivity) context).refreshList();
        }
        else if (context instanceof NativeAppMarkActivity)
        {
            ((NativeAppMarkActivity) context).refreshApps();
        }
    }
}
