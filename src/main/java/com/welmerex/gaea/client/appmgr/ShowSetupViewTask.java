/*
 * Resets the PageStack's LoadingView and puts it into setup-progress mode before an install,
 * switching the stack's display to ShowNcView. Progress starts at 0 of 0 and the action shown
 * depends on the flags: resuming shows RevcData, otherwise SetupApp, with the view mode BGappSetup
 * when the message's ready flag is set and showSetupApp when not.
 */
package com.welmerex.gaea.client.appmgr;

import android.content.Context;

import com.welmerex.gaea.client.core.event.WebRequestMessage;
import com.welmerex.gaea.client.core.event.ClientAction;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.view.LoadingView;

final class ShowSetupViewTask implements Runnable {
	final SrvManager owner;
	final WebRequestMessage appInfo;
	final Context activity;
	final boolean isResume;
	final PageStack view;

	ShowSetupViewTask(SrvManager _srvInfo, PageStack _pagestack, boolean canResume, Context _activity, WebRequestMessage message) {

		this.owner = _srvInfo;
		this.view = _pagestack;
		this.isResume = canResume;
		this.activity = _activity;
		this.appInfo = message;
	}

	@Override
	public void run() {
		LoadingView loadingView = this.view.loadingView;
		loadingView.clearAll();
		this.view.displayMode = ViewAction.ShowNcView;
		loadingView.requestId = -99999;
		loadingView.finished = false;
		loadingView.silent = true;
		// The resume branch does not set viewMode.
		if(this.isResume) {
			loadingView.setProgress(0,0,ClientAction.RevcData,this.activity);
		}else if(this.appInfo.ready) {
			loadingView.viewMode = ViewAction.BGappSetup;
			loadingView.setProgress(0,0,ClientAction.SetupApp,this.activity);
		}else {
			loadingView.viewMode = ViewAction.showSetupApp;
			loadingView.setProgress(0,0,ClientAction.SetupApp,this.activity);
		}

	}

}
