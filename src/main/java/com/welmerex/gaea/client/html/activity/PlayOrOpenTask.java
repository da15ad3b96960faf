/*
 * Either reloads the current page or opens the pushed app. When the page stack held by
 * EventDispatcher handler 0 has a current index inside its page count, the top activity's page is
 * reloaded. Otherwise the owner activity's pushAppId is opened with the app context.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * 重新加载当前页面或者打开应用页面
 */
final class PlayOrOpenTask implements Runnable {
	final WelcomeLaunchTask owner;

	PlayOrOpenTask(WelcomeLaunchTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		PageStack pageStack = ((PageStack) EventDispatcher.getInstance()
				.getHandler(0));

		if (pageStack.currentIndex >= 0
				&& pageStack.currentIndex < pageStack.getPageCount()) {
			AppUtils.reloadPage(GaeaMain.getTopActivity());
		} else {
			AppUtils.openUrlPage(this.owner.activity.pushAppId, GaeaMain.getAppContext());
		}
	}
}
