/*
 * Runs one app install on a background thread: it decides whether the update is forced, then
 * either calls SrvManager.finishSetup directly (silent) or packs the request into UpdateParams for
 * SrvManager.onSetupFinished. The WebRequestMessage fields are reused for other purposes: message
 * carries the app id, method the save path, ready the toast flag, engineListener the listener,
 * paused the retry flag and priority the file size. Afterwards, if the page on top of the
 * PageStack belongs to the same app, a ShowResultRunnable is posted to AppUtils.handler.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;

final class AppInstallThread extends Thread {
	final SrvManager owner;
	final WebRequestMessage appInfo;
	final boolean isSilent;
	final Context activity;
	final PageStack view;

	AppInstallThread(SrvManager _srvmanager, WebRequestMessage message, boolean isSilent, Context _activity, PageStack _pagestack) {
		super();

		this.owner = _srvmanager;
		this.appInfo = message;
		this.isSilent = isSilent;
		this.activity = _activity;
		this.view = _pagestack;
	}

	@Override
	public void run() {

		boolean isForce = false;
		String tempPath = "";
		String tp = "";
		tp = this.appInfo.params.get("gettype");
		// The message's method field doubles as the app info path; when it is null or empty the
		// existence check falls back to tmp/appinfo.dat, joined by AppUtils.
		if(this.appInfo.method != null && this.appInfo.method.length() > 0) {
			tempPath = this.appInfo.method;
		}
		else{
			tempPath = AppUtils.joinPath("tmp","appinfo.dat");
		}
		File file = new File(tempPath);
		// gettype "1" forces the update; otherwise an existing app info file means the old app is removed first
		if(tp.equalsIgnoreCase("1")) {
			isForce = true;
		}else {
			isForce = false;
			if(file.exists()) {
				owner.removeApp(this.appInfo.message);
			}
		}
		if(this.isSilent) {
			this.owner.finishSetup(this.owner, this.activity, this.appInfo.message, isForce, this.appInfo.method);
		}else {
			UpdateParams info = new UpdateParams(this.owner);
			info.manager = this.owner;
			info.context = this.activity;
			info.appId = this.appInfo.message;
			info.forceUpdate = isForce;
			info.showToast = this.appInfo.ready;
			info.savePath = this.appInfo.method;
			info.listener = this.appInfo.engineListener;
			info.isRetry = this.appInfo.paused;
			info.fileSize = this.appInfo.priority;
			SrvManager.onSetupFinished(info);
		}
		// The result runnable is posted rather than run here, so it runs on whatever thread
		// AppUtils.handler serves, not on this worker.
		if(this.view.currentPage() != null && this.view.currentPage().appId.equals(this.appInfo.message)){
			AppUtils.handler.post(new ShowResultRunnable(this));
		}
	}
}
