/*
 * Background thread started by AppManager.uninstallApp that deletes one app's folder. It reports
 * the outcome by posting UninstallFailRunnable or UninstallSuccessRunnable2 to AppUtils.handler,
 * then clears the shared loading view.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.Context;

import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.view.LoadingView;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;

final class RemoveAppTask extends Thread
{
	final AppManager manager;
	final String appId;
	final Context context;
	
    RemoveAppTask(AppManager manager, String appId,  Context context)
    {
    	this.manager = manager;
    	this.appId = appId;
    	this.context = context;
    }

    public void run()
    {
        // The folder path is built by AppUtils.joinPath from "nativeapps" and the app id.
        String nativeappsPath = AppUtils.joinPath("nativeapps", appId);
        
        boolean retVal = FileUtil.deleteFile(new File(nativeappsPath));
        
        if (!retVal)
        {
        	AppUtils.handler.post(new UninstallFailRunnable(this));
        }
        else
        {
        	AppUtils.handler.post(new UninstallSuccessRunnable2(this));
        }
        
        // The loading view is cleared after either outcome, so it does not stay in remove mode
        // when deletion fails.
        PageStack pageStack2 = (PageStack)EventDispatcher.getInstance().getHandler(0);
        if(pageStack2.loadingView!=null)
        {
            LoadingView view2 = pageStack2.loadingView;
            
            view2.clearAll();
        }
    }
}
