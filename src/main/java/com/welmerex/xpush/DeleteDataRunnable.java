/*
 * Background job for the receiver's data-wipe broadcast. It deletes the project's data and apps
 * directories under external storage if they exist, then sends message 0 to the handler it was
 * given, so the caller learns when deletion has finished.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.os.Handler;

import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.xloc.locate.Log2;

import java.io.File;

final class DeleteDataRunnable implements Runnable {
	final ExmobiSDKReceiver receiver;
	final Context context;
	final Handler handler;

	DeleteDataRunnable(ExmobiSDKReceiver rec,Context ctx,Handler mforceexit) {
		this.receiver = rec;
		this.context = ctx;
		this.handler = mforceexit;
	}
	
	

	public void run(){
		AppInfo.init(context);
		Log2.logDebug("开始删除数据");
		//缓存
		String cachePath = GlobalConfig.getExternalStoragePath() + System.getProperty("file.separator") + AppInfo.getProjectName(context) + "/data/";
		File ucacheDir=new File(cachePath);
		if(ucacheDir.exists()){
			FileUtil.deleteFile(ucacheDir);
		}
		//缓存
		String appDir = GlobalConfig.getExternalStoragePath() + System.getProperty("file.separator") + AppInfo.getProjectName(context) + "/apps/";
		File appCacheDir=new File(appDir);
		if(appCacheDir.exists()){
			FileUtil.deleteFile(appCacheDir);
		}
		Log2.logDebug("删除数据结束");
		// Sent only after both deletions return. The receiver builds this handler on the thread
		// that ran onReceive, so its callback runs there and not on this worker.
		handler.sendEmptyMessage(0);
		
	}
	
	
	
}
