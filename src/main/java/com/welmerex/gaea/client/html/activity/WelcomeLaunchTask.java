/*
 * Finishes and clears the stored WelcomActivity instance, then posts a PlayOrOpenTask to
 * AppUtils.handler, but only if pushAppId is non-empty, so the pushed app opens on a later pass of
 * the handler's loop.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.image.AppUtils;

final class WelcomeLaunchTask implements Runnable{
    /** 
     * the enclosing WelcomeActivity 
     */
final WelcomActivity activity;
	
	WelcomeLaunchTask(WelcomActivity wa){
		activity = wa;
	}

	@Override
	public void run() {
		if (WelcomActivity.instance!=null){
			WelcomActivity.instance.finish();
			WelcomActivity.instance = null;
		}
		if(activity.pushAppId.length() > 0){
			//在处理循环中延迟打开
		    AppUtils.handler.post(new PlayOrOpenTask(this));
			
		}
		
		
		
	}

}
