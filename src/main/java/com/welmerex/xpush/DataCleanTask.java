/*
 * Deletes the project's data and apps folders under external storage when run, then posts an empty
 * message to the supplied handler to report that it finished.
 */
package com.welmerex.xpush;

import android.content.Context;
import android.os.Handler;

import com.welmerex.gaea.client.config.AppInfo;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.locate.Log2;

import java.io.File;

final class DataCleanTask implements Runnable {

	final Context context;
	final Handler handler;
	final EventBroadcastReceiver receiver;
	
	DataCleanTask(EventBroadcastReceiver receiver, Context context, Handler handler){
		this.receiver = receiver;
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// 清理应用所有数据
		AppInfo.init(context);
		File file = null;
		Log2.logInfo("开始删除数据");
		String dataPath = GlobalConfig.getExternalStoragePath() + System.getProperty("file.separator") + AppInfo.getProjectName(context) + "/data/";
		file = new File(dataPath);
		// Missing folders are simply skipped; the handler is notified either way.
		if (file.exists()) {
			FileUtil.deleteFile(file);
		}
		// 清空应用目录
		String appPath = GlobalConfig.getExternalStoragePath()
				+ System.getProperty("file.separator")
				+ AppInfo.getProjectName(context) + "/apps/";
		file = new File(appPath);
		if (file.exists()) {
			FileUtil.deleteFile(file);
		}
		Log2.logInfo("删除数据结束");
		handler.sendEmptyMessage(0);
	}
	
}
